/*
 * Caches the account's device list, keyed by the device_id column. saveAll mirrors a fresh list
 * into the table: it first deletes every row whose device_id is absent from the list, then saves
 * each entry. After the call the table holds just the listed devices, unless a step fails. The
 * other methods look up, rename, change the frequency mode of, or remove a single device by its
 * id.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.aldetec.gps.db.model.AccountDevice;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

/**
 * 缓存设备列表
 */
public class AccountDeviceDao extends BaseDao<AccountDevice> {

    private static final String TAG = "AccountDevicesDao";

    private static final AccountDeviceDao INSTANCE = new AccountDeviceDao();

    public static AccountDeviceDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }

    /**
     * 获取设备绑定信息
     */
    public AccountDevice getAccountDevice(String deviceId) {
        // Returns the first matching row, or null when none matches.
        return getRowByFieldValue("device_id", deviceId);
    }

    /**
     * 获取所有设备绑定信息
     */
    public List<AccountDevice> getAccountDevices() {
        // Unfiltered query over the whole table. It returns null rather than an empty list when
        // the query throws.
        QueryBuilder<AccountDevice, Integer> queryBuilder = dao.queryBuilder();
        List<AccountDevice> result = null;
        try {
            Log.i(TAG, queryBuilder.prepareStatementString());
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将数据全部写入数据库
     */
    public void saveAll(List<AccountDevice> devices) {
        // The deletion must run before the saves because it filters on the incoming ids. For
        // example, with stored A, B, C and incoming B, D, it deletes A and C, then the saves
        // update B and insert D.
        delNotInList(devices);

        // No scheduler is given, so the Observable emits on the calling thread and every save
        // finishes before saveAll returns.
        Observable.from(devices).subscribe((device) -> {
            save(device);
        });
    }

    private void delNotInList(List<AccountDevice> devices) {
        DeleteBuilder<AccountDevice, Integer> deleteBuilder = dao.deleteBuilder();
        // Collects the incoming device ids by draining the mapped stream through a blocking
        // iterable.
        Iterable<String> deviceIds = Observable.from(devices).map(device -> device.getDeviceId()).toBlocking().toIterable();
        try {
            deleteBuilder.where().notIn("device_id", deviceIds);
            Log.i(TAG, deleteBuilder.prepareStatementString());
            int delCount = deleteBuilder.delete();
            Log.i(TAG, String.format("delDevices:%s", delCount));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void updateFreq(String deviceId, int freqModel) {
        UpdateBuilder<AccountDevice, Integer> updateBuilder = dao.updateBuilder();
        try {
            // Writes freq_model in place with a single UPDATE, without loading the entity. The
            // logged count is zero when no row has this device_id.
            updateBuilder.updateColumnValue("freq_model", freqModel).where().eq("device_id", deviceId);
            Log.i(TAG, updateBuilder.prepareStatementString());
            int updateCount = updateBuilder.update();
            Log.i(TAG, String.format("update devices:%s", updateCount));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void updateDevice(String deviceId, String deviceName, String faceLogoUrl) {
        AccountDevice accountDevice = getAccountDevice(deviceId);
        // Unknown device ids are ignored without any write.
        if (accountDevice == null) {
            return;
        }
        accountDevice.setDeviceName(deviceName);
        accountDevice.setFaceLogo(faceLogoUrl);
        save(accountDevice);
    }

    public void delDevice(String deviceId) {
        DeleteBuilder<AccountDevice, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("device_id", deviceId);
            Log.i(TAG, deleteBuilder.prepareStatementString());
            int delCount = deleteBuilder.delete();
            Log.i(TAG, String.format("delete device:%s", delCount));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<AccountDevice> getDaoClass() {
        return AccountDevice.class;
    }

}
