// Stand-in for the FFmpeg Android library: callbacks for loading the ffmpeg binary, meant to be overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
