/*
 * Stores units per company, keyed by companyId plus unitId. The fields with @SerializedName come
 * from JSON, while companyId, the camera fields and changeDate have none, so Gson can fill them
 * only from keys spelled like the field names.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Converters.LMVehicleTypeClassificationConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Utility.Enums;

import org.joda.time.DateTime;

@Entity(primaryKeys = { "companyId", "unitId" })
public class Unit {

    @SerializedName("Id")
    @NonNull
    public String unitId;

    public @NonNull String companyId;

    // @Ignore keeps this out of the table, so it holds the JSON value only on objects Gson builds
    // and stays false on rows Room loads.
    @SerializedName("IsActive")
    @Ignore public boolean isActive;

    @SerializedName("Code")
    public @NonNull String code;

    @SerializedName("TypeId")
    public String typeId;

    @SerializedName("TypeName")
    public String typeName;

    @SerializedName("IsPoweredUnit")
    public boolean isPoweredUnit;

    @SerializedName("EobrSerialNumber")
    public String eobrSerialNumber;

    // Has the same enum type as the vehicleType key of VideoSettings and is stored through the
    // same converter.
    @SerializedName("VehicleSettingVehicleTypeEnum")
    @NonNull
    @TypeConverters({LMVehicleTypeClassificationConverter.class})
    public Enums.LMVehicleTypeClassification videoSettingVehicleTypeEnum;

    public String cameraSerialNumber;
    public boolean doesCameraAssetRequireActivation;
    public boolean hasCameraAssignedToUnitSuccessfully;
    public boolean hasCameraAssetActivatedSuccessfully;
    @NonNull
    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime changeDate;
}
