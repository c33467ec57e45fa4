// Stand-in for the unserved com.iflytek.msc26 frame encoder, written from BLERequest's calls: not the
// lamps' own encoding.
package com.iflytek.msc26;

import com.iflytek.msc16.MSC16;

import java.nio.ByteBuffer;

public class MSC26 {

    /**
     * The MSC16 frame with the uid after the uuid.
     */
    public static byte[] msc26(byte[] mac, byte[] uuid, byte[] uid, byte groupId, byte cmd, byte sn, byte[] data) {
        byte[] ids = ByteBuffer.allocate(uuid.length + uid.length).put(uuid).put(uid).array();
        return MSC16.msc16(mac, ids, groupId, cmd, sn, data);
    }
}
