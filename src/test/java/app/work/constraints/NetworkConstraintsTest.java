/*
 * Drives the four network constraint controllers through Robolectric's ConnectivityManager shadow
 * and checks which work specs each one holds back. Each controller gets one spec that requires its
 * own network type, plus a "free" spec with no constraint. network() then swaps the active network
 * and idles the main looper, so WorkManager's tracker has reported the change before held() asks
 * each controller about its own spec.
 */
package app.work.constraints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConstraintsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);

    /** Each controller holds back its spec by the state WorkManager's network tracker reports (sdk 35 branches). */
    @Test
    public void controllersFollowTheTrackedNetwork() {
        // Runnable::run runs tasks on the calling thread, so tracker updates apply without a
        // background thread.
        WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);
        List<ConstraintController<?>> controllers = Arrays.asList(new ConnectedConstraintController(context, executor),
                new MeteredConstraintController(context, executor), new NotRoamingConstraintController(context, executor),
                new UnmeteredConstraintController(context, executor));
        NetworkType[] types = {NetworkType.CONNECTED, NetworkType.METERED, NetworkType.NOT_ROAMING, NetworkType.UNMETERED};
        // The first state is Wi-Fi that is connected, validated and not roaming; only the metered
        // controller holds its spec here.
        network(ConnectivityManager.TYPE_WIFI, true, true, false);
        for (int i = 0; i < 4; i++) {
            WorkSpec spec = new WorkSpec("w" + i, "Worker");
            spec.constraints = new Constraints.Builder().setRequiredNetworkType(types[i]).build();
            // Each controller is given its own spec plus "free", which has no constraints and is
            // checked at the end to be held by none.
            controllers.get(i).replace(Arrays.asList(spec, new WorkSpec("free", "Worker")));
        }
        // Held back: connected, metered, not roaming, unmetered.
        assertEquals(Arrays.asList(false, true, false, false), held(controllers));
        // Mobile, validated and roaming: connected and metered pass, while not-roaming and
        // unmetered hold back.
        network(ConnectivityManager.TYPE_MOBILE, true, true, true);
        assertEquals(Arrays.asList(false, false, true, true), held(controllers));
        // Wi-Fi that is connected but not validated: both the connected and the metered constraint
        // hold back, so both need validation here.
        network(ConnectivityManager.TYPE_WIFI, true, false, false);
        assertEquals(Arrays.asList(true, true, false, false), held(controllers));
        // Disconnected: every controller holds back its spec.
        network(ConnectivityManager.TYPE_WIFI, false, false, false);
        assertEquals(Arrays.asList(true, true, true, true), held(controllers));
        for (ConstraintController<?> c : controllers) assertFalse(c.isWorkSpecConstrained("free"));
    }

    /**
     * Controller i is asked about spec "w" + i, the one it was given, so the list lines up with
     * the types array.
     */
    private static List<Boolean> held(List<ConstraintController<?>> controllers) {
        List<Boolean> held = new ArrayList<>();
        for (int i = 0; i < 4; i++) held.add(controllers.get(i).isWorkSpecConstrained("w" + i));
        return held;
    }

    /** Makes the given network the active one; Robolectric tells the tracker's callback. */
    private void network(int type, boolean connected, boolean validated, boolean roaming) {
        // Connected sets both DetailedState and State; the subtype 0 and the availability flag
        // true are fixed.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        info.setRoaming(roaming);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the network that setActiveNetworkInfo just made active,
        // so this call must follow that one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Idling delivers the callbacks posted to the main looper; without it the controllers
        // would still report the previous state.
        shadowOf(getMainLooper()).idle();
    }
}
