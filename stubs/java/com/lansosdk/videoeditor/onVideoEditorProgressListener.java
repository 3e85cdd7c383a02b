// Stand-in for the LanSong video SDK's onVideoEditorProgressListener (com.lansosdk, vendor-only jar, on no registry).
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
