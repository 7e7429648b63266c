/*
 * Room DAO for downloaded_software that declares no queries; DownloadedSoftwareDao_Impl is its
 * concrete subclass.
 */
package dalladex.lib;

import androidx.room.Dao;

@Dao
public abstract class DownloadedSoftwareDao {}
