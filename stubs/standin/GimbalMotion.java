/*
 * The gimbal stand-in's motion programs (command 23, see GimbalServer), run against its own
 * angles (tenths of a degree): [3] clears the program and stops, [5, s16 pitch, s16 yaw, s16 speed,
 * s16 delay, s16 index] puts a position at its index, [6, u32 ms] sets the time the whole path
 * takes, [1] (re)starts the program from where the gimbal stands through the positions in index
 * order, [2] stops. Each request is answered [command, 0]. A run that ends reports its rotation
 * state (23, flag 0): 2 arrived, or 3 failed for a pitch beyond the gimbal's +-90 degrees.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

class GimbalMotion {
    /** Time a step takes when the path has no time of its own. */
    private static final int STEP_MILLIS = 100;

    private final CameraStandIn.State state;
    private final TreeMap<Integer, int[]> positions = new TreeMap<>();
    private long pathMillis;
    private Thread run;

    GimbalMotion(CameraStandIn.State state) {
        this.state = state;
    }

    /** Carries out a request; report gets the rotation state at the end of a run. */
    synchronized byte[] answer(byte[] request, Consumer<byte[]> report) {
        switch (request.length > 0 ? request[0] : 0) {
            case 1:
                stop();
                List<int[]> path = new ArrayList<>(positions.values());
                long step = Math.max(STEP_MILLIS, pathMillis / Math.max(1, path.size()));
                run = new Thread(() -> move(path, step, report), "gimbal-motion");
                state.motionRunning = true;
                run.start();
                break;
            case 2:
                stop();
                break;
            case 3:
                stop();
                positions.clear();
                pathMillis = 0;
                break;
            case 5:
                if (request.length >= 11) positions.put(s16(request, 9), new int[]{s16(request, 1), s16(request, 3)});
                break;
            case 6:
                pathMillis = 0;
                for (int i = Math.min(4, request.length - 1); i >= 1; i--) pathMillis = (pathMillis << 8) | (request[i] & 0xFF);
                break;
            default:
                return new byte[]{request.length > 0 ? request[0] : 0, 1};
        }
        return new byte[]{request[0], 0};
    }

    private void stop() {
        if (run != null) run.interrupt();
        run = null;
        state.motionRunning = false;
    }

    private void move(List<int[]> path, long step, Consumer<byte[]> report) {
        try {
            moveAlong(path, step, report);
        } finally {
            synchronized (this) {
                if (run == Thread.currentThread()) {
                    run = null;
                    state.motionRunning = false;
                }
            }
        }
    }

    /** One step to each position in turn, then the report: [state, 0, u32 0]. */
    private void moveAlong(List<int[]> path, long step, Consumer<byte[]> report) {
        for (int[] position : path) {
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                return;
            }
            if (Math.abs(position[0]) > 900) {
                report.accept(new byte[]{3, 0, 0, 0, 0, 0});
                return;
            }
            synchronized (state) {
                state.pitchSpeed = 0;
                state.yawSpeed = 0;
                state.pitch = position[0];
                state.yaw = position[1];
            }
        }
        if (!Thread.interrupted()) report.accept(new byte[]{2, 0, 0, 0, 0, 0});
    }

    private static int s16(byte[] bytes, int at) {
        return (short) ((bytes[at] & 0xFF) | (bytes[at + 1] << 8));
    }
}
