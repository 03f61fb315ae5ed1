/**
 * Declares two notifications for a listener: progress carrying one int, and completion.
 */
public interface Callback {
    void onFinished();

    void onProgress(final int p0);
}
