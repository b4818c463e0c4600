// Stand-in for VideoHandle's editor callback (VideoHandle.OnEditorListener).
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
