package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import com.milafen.encompassvideo.Utility.Enums;

/**
 * Persists the vehicle classification enum as its int value field. A null enum is written as 0,
 * and reading hands the stored int to the enum's from method to get the constant back.
 */
public class LMVehicleTypeClassificationConverter {
    @TypeConverter
    public Enums.LMVehicleTypeClassification LMVehicleTypeClassificationFromInt(int value) {
        return Enums.LMVehicleTypeClassification.from(value);
    }

    @TypeConverter
    public int LMVehicleTypeClassificationToInt(Enums.LMVehicleTypeClassification value) {
        if (value == null) {
            return 0;
        }
        return value.value;
    }
}
