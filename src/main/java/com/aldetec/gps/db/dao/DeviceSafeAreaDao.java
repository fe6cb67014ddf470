/*
 * Stores the safe areas set up for devices, each identified by safeAreaId and tied to a deviceId.
 * Lookups fetch one area or all areas of one device. saveAll syncs the table to an incoming list,
 * and del removes one area of one device.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.DeviceSafeArea;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

/**
 * 安全范围接口
 *
 */

public class DeviceSafeAreaDao extends BaseDao<DeviceSafeArea> {

    private static final String TAG = "DeviceSafeAreaDao";
    private static final DeviceSafeAreaDao INSTANCE = new DeviceSafeAreaDao();

    public static DeviceSafeAreaDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }

    @Override
    protected Class<DeviceSafeArea> getDaoClass() {
        return DeviceSafeArea.class;
    }

    public DeviceSafeArea getSafeArea(String safeAreaId) {
        // Returns the first row with this safeAreaId, or null if none exists.
        return getRowByFieldValue("safeAreaId", safeAreaId);
    }

    /**
     * 查询安全范围
     */
    public List<DeviceSafeArea> getDeviceSafeAreas(String deviceId) {
        QueryBuilder<DeviceSafeArea, Integer> builder = dao.queryBuilder();
        List<DeviceSafeArea> safeAreas = null;
        try {
            // Returns this device's areas, possibly an empty list, or null when the query throws.
            builder.where().eq("deviceId", deviceId);
            Log.i(TAG, builder.prepareStatementString());
            safeAreas = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return safeAreas;
    }


    public void saveAll(List<DeviceSafeArea> safeAreas) {
        // The deletion is not limited to one device, so areas of any device whose safeAreaId is
        // missing from the list are removed. For example, stored areas 1 and 2 with an incoming
        // list of [2] leaves only area 2, which is then saved again.
        delNotInList(safeAreas);

        Observable.from(safeAreas).subscribe((area) -> {
            save(area);
        });
    }

    private void delNotInList(List<DeviceSafeArea> areas) {
        DeleteBuilder<DeviceSafeArea, Integer> deleteBuilder = dao.deleteBuilder();
        // Each area's getAreaId value is matched against the safeAreaId column.
        Iterable<String> areaIds = Observable.from(areas).map(area -> area.getAreaId()).toBlocking().toIterable();
        try {
            deleteBuilder.where().notIn("safeAreaId", areaIds);
            Log.i(TAG, deleteBuilder.prepareStatementString());
            int delCount = deleteBuilder.delete();
            Log.i(TAG, String.format("delArea:%s", delCount));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void del(String deviceId, String safeAreaId) {
        DeleteBuilder<DeviceSafeArea, Integer> builder = dao.deleteBuilder();
        try {
            // Both ids must match, so an area id given with a different device deletes nothing.
            builder.where().eq("deviceId", deviceId).and().eq("safeAreaId", safeAreaId);
            Log.i(TAG, builder.prepareStatementString());
            int count = builder.delete();
            Log.i(TAG, String.format("delArea:%s", count));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
