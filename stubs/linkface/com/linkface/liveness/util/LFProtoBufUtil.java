// Stand-in for the LinkFace liveness SDK's LFProtoBufUtil: the data of the last detection, to be
// uploaded for server-side verification. In the stand-in it is the JPEG of the first image.
package com.linkface.liveness.util;

public class LFProtoBufUtil {
    private static byte[] protoBuf = new byte[0];

    public static byte[] getProtoBuf() {
        return protoBuf;
    }

    public static void setProtoBuf(byte[] data) {
        protoBuf = data;
    }
}
