// Stand-in for the unserved com.iflytek.msc16 frame encoder, written from BLERequest's calls: not the
// lamps' own encoding.
package com.iflytek.msc16;

import java.io.ByteArrayOutputStream;

public class MSC16 {

    /**
     * One advertisement frame: uuid (its first two bytes are read as the manufacturer id), mac,
     * group id, command, sequence number and data, closed by a checksum of all of them.
     */
    public static byte[] msc16(byte[] mac, byte[] uuid, byte groupId, byte cmd, byte sn, byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(uuid, 0, uuid.length);
        frame.write(mac, 0, mac.length);
        frame.write(groupId);
        frame.write(cmd);
        frame.write(sn);
        frame.write(data, 0, data.length);
        int sum = 0;
        for (byte b : frame.toByteArray()) {
            sum += b & 0xFF;
        }
        frame.write(sum);
        return frame.toByteArray();
    }
}
