// Stand-in for the audiowave widget library, which no registry serves: what AudioWaveView reports.
package rm.com.audiowave;

public interface OnProgressListener {

    void onProgressChanged(float progress, boolean byUser);

    void onStartTracking(float progress);

    void onStopTracking(float progress);
}
