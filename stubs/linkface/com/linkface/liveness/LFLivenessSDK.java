// Stand-in for the LinkFace liveness SDK's LFLivenessSDK: only its image result type.
package com.linkface.liveness;

import java.io.Serializable;

public class LFLivenessSDK {
    /** One image taken during detection (JPEG bytes). */
    public static class LFLivenessImageResult implements Serializable {
        public byte[] image;

        public LFLivenessImageResult(byte[] image) {
            this.image = image;
        }
    }
}
