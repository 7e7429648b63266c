/*
 * Room entity bound to table synced_files, with no fields declared.
 */
package dalladex.lib;

import androidx.room.Entity;

@Entity(tableName = "synced_files")
public class SyncedFile {
}
