/*
 * Runs queued items ("cars") one at a time through an abstract drive step, using two FIFO roads.
 * New cars go on the race road, a car that fails there moves to the waiting road, and waiting cars
 * are retried after the race road empties. play starts a run and refuses further play calls until
 * raceOnExit. An optional race listener gates the run, an optional car listener gates each car,
 * and onDriveCar does the work. Each drive event fans out through the holder to the model, view
 * and control listeners, in that order, and the control listener removes the finished car and
 * enters the next. resetDriveListener must run before play, or no listener advances the queue.
 */
package com.lorberen.client.app.model;

import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * 【赛车模型】
 * <br><br>
 * 车辆先在比赛道上依次发车，失败的车辆转入等待道，之后再从等待道依次重发。
 */
public abstract class TwoRoadRaceGame<CAR, SCORE> {
    public static final String TAG = "TwoRoadRaceGame";

    /**
     * Holds appended cars in order; the waiting road holds cars that failed here.
     */
    private Queue<CAR> raceRoad = new LinkedList<>();
    private Queue<CAR> waitingRoad = new LinkedList<>();

    /**
     * playLocked is set for an active run and cleared only in raceOnExit. Once raceHasPrepared is
     * true this class never resets it, so the race check passes at most once per instance.
     */
    private boolean playLocked, raceHasPrepared;
    private DriveListenerHolder<CAR, SCORE> holder = new DriveListenerHolder<>();
    private ControlDriveListener<CAR, SCORE> controlListener = new ControlDriveListener<CAR, SCORE>() {

        @Override
        public void onSuccess(CAR car, SCORE score) {
            // The car is removed before its exit and the next entry, so enterNextCar peeks at the
            // following car.
            pollCar(true);

            carOnExit(car, true);
            enterNextCar();
        }

        // Example: with race road [A, B], A fails, is polled and offered to the waiting road, and
        // B enters. After B succeeds, A is retried from the waiting road. If it fails again it
        // stays at the waiting head and the run ends with raceOnExit(false), so the next play
        // retries it.
        @Override
        public void onError(CAR car, String errorMsg) {
            if (car == null) {
                return;
            }

            pollCar(false);

            carOnExit(car, false);
            if (isRaceRoad) {
                waitingRoad.offer(car);
                enterNextCar();
            } else {
                raceOnExit(false);
            }
        }

        // Always removes the head of a road, which relies on the reported car being the one
        // enterNextCar peeked from the road that isRaceRoad names.
        private void pollCar(boolean isSuccess) {
            if (isRaceRoad) {
                raceRoad.poll();
            } else {
                if (isSuccess) {  // waitingRoad：成功则移除；失败则保持
                    waitingRoad.poll();
                }
            }
        }
    };

    // 赛车控制 ################################

    private EnterExitListener<CAR> raceListener, carListener;

    /**
     * 初始化或释放
     */
    public void clean() {
        // Clearing the holder also drops the control listener, so setViewListener must run again
        // before the queue can advance.
        raceRoad.clear();
        waitingRoad.clear();

        holder.clear();
    }

    final void setRaceListener(EnterExitListener<CAR> raceListener) {
        this.raceListener = raceListener;
    }

    final void setCarListener(EnterExitListener<CAR> carListener) {
        this.carListener = carListener;
    }

    final void resetDriveListener(DriveListener<CAR, SCORE> newModelListener,
                                  DriveListener<CAR, SCORE> newViewListener) {
        // Registration order is call order. The model is told first, then the view, and the
        // control listener last, so state is updated before the next car enters. A null view is
        // skipped.
        holder.clear();
        holder.register(newModelListener);
        holder.register(newViewListener);
        holder.register(controlListener);
    }

    /**
     * 保证车队中没有相同的车：返回true表示已添加，false表示已存在、拒绝添加
     */
    final boolean append(CAR car) {
        // contains uses equals, so a different instance equal to a queued car is also refused.
        if (!raceRoad.contains(car) && !waitingRoad.contains(car)) {
            raceRoad.offer(car);
            return true;
        } else {
            L.d(TAG, "append: already exist. " + car.toString());
            return false;
        }
    }

    /**
     * Returns the queued instance equal to t rather than t itself, or null if none matches.
     */
    private static <T> T find(T t, Queue<T> queue) {
        for (T ele : queue) {
            if (ele.equals(t)) {
                return ele;
            }
        }
        return null;
    }

    /**
     * The race road is searched first. The result is null when the car is on neither road.
     */
    public CAR find(CAR car) {
        CAR carFound = find(car, raceRoad);
        if (carFound != null) {
            return carFound;
        }

        return find(car, waitingRoad);
    }

    private void prepareRace() {
        // With no race listener there is nothing to check, so the run counts as prepared.
        if (raceListener == null) {
            raceHasPrepared = true;
        }

        // Locked before the race check, so a play call made while an asynchronous check is pending
        // is refused.
        playLocked = true;
        if (!raceHasPrepared) {  // 未使用或正在准备

            raceOnEnter(new CompleteListener() {
                @Override
                public void onSuccess() {
                    raceHasPrepared = true;

                    enterNextCar();
                }

                @Override
                public void onError(String errorMsg) {  // errorMsg 统一赋为 所有车的errorMsg
                    // Race cars are put behind the waiting ones and each car gets the error
                    // without the control listener polling it. raceOnExit then unlocks play, and
                    // since raceHasPrepared stays false the next play reruns the check.
                    while (!raceRoad.isEmpty()) {
                        waitingRoad.offer(raceRoad.poll());
                    }
                    for (CAR car : waitingRoad) {
                        holder.onError(car, errorMsg, true);
                    }

                    raceOnExit(false);
                }
            });
        } else {
            enterNextCar();
        }
    }

    private void enterNextCar() {
        // The race road takes priority. The flag tells the control listener which road its result
        // applies to.
        if (!raceRoad.isEmpty()) {
            final CAR car = raceRoad.peek();
            controlListener.isRaceRoad = true;
            carOnEnter(car, new CompleteListener() {
                @Override
                public void onSuccess() {
                    driveCar(car);
                }

                @Override
                public void onError(String errorMsg) {
                    // A failed entry goes through the whole holder, including the control
                    // listener, so it is handled like a failed drive.
                    holder.onError(car, errorMsg, false);
                }
            });
        } else if (!waitingRoad.isEmpty()) {
            final CAR car = waitingRoad.peek();
            controlListener.isRaceRoad = false;
            carOnEnter(car, new CompleteListener() {
                @Override
                public void onSuccess() {
                    driveCar(car);
                }

                @Override
                public void onError(String errorMsg) {
                    holder.onError(car, errorMsg, false);
                }
            });
        } else {
            // Both roads are empty, so the run ends as a success and play is unlocked.
            raceOnExit(true);
        }
    }

    private void driveCar(CAR car) {
        // onDriveCar gets this wrapper, which passes each event to every registered listener. An
        // implementation that never reports onSuccess or onError leaves the run locked.
        onDriveCar(car, new DriveListener<CAR, SCORE>() {
            @Override
            public void onStart(CAR car) {
                holder.onStart(car);
            }

            @Override
            public void onRoad(CAR car, int percent) {
                holder.onRoad(car, percent);
            }

            @Override
            public void onSuccess(CAR car, SCORE score) {
                holder.onSuccess(car, score);
            }

            @Override
            public void onError(CAR car, String errorMsg) {
                holder.onError(car, errorMsg, false);
            }
        });
    }

    private void raceOnEnter(CompleteListener listener) {
        L.d(TAG, "raceOnEnter");
        if (raceListener != null) {
            // A run has no single car, so null is passed.
            raceListener.onEnter(null, listener);
        } else {
            listener.onSuccess();
        }
    }

    private void raceOnExit(boolean isSuccess) {
        L.d(TAG, "raceOnExit, isSuccess = " + isSuccess);
        if (raceListener != null) {
            raceListener.onExit(null, isSuccess);
        }
        playLocked = false;
    }

    private void carOnEnter(CAR car, CompleteListener listener) {
        if (carListener != null) {
            carListener.onEnter(car, listener);
        } else {
            listener.onSuccess();
        }
    }

    private void carOnExit(CAR car, boolean isSuccess) {
        if (carListener != null) {
            carListener.onExit(car, isSuccess);
        }
    }

    private boolean allRoadCleared() {
        return raceRoad.isEmpty() && waitingRoad.isEmpty();
    }

    public final void play() {
        // Cars appended during a run are still picked up, because enterNextCar reads the roads
        // again after each car.
        if (playLocked) {
            L.e(TAG, "playLocked");
            return;
        }

        if (allRoadCleared()) {
            // Even an empty queue reports a successful exit to the race listener, without running
            // the race check.
            raceOnExit(true);
        } else {
            prepareRace();
        }
    }

    /**
     * Example: race road [A, B] and an empty waiting road give "*** RACE SUMMARY *** { raceRoad =
     * [A, B, ]; waitingRoad = [] } \n".
     */
    public String dbgPrint() {
        return allRoadCleared() ? "*** RACE SUMMARY ***~ allRoadCleared ~ \n" :
                String.format(Locale.getDefault(), "%s { %s; %s } \n", "*** RACE SUMMARY ***",
                        dbgPrintRoad("raceRoad", raceRoad), dbgPrintRoad("waitingRoad", waitingRoad));
    }

    private String dbgPrintRoad(String prefix, Queue<CAR> road) {
        String summary = prefix + " = [";

        for (CAR car : road) {
            summary += car.toString() + ", ";
        }
        summary += "]";

        return summary;
    }

    // 监听器定义 ############################

    private abstract class ControlDriveListener<CAR, SCORE> implements DriveListener<CAR, SCORE> {
        /**
         * Set by enterNextCar before each car enters, and read by the control listener to choose
         * which road to poll.
         */
        boolean isRaceRoad;

        @Override
        public void onStart(CAR car) {
        }

        @Override
        public void onRoad(CAR car, int percent) {
        }
    }

    /**
     * @param <CAR> 赛车概念
     */
    public interface DriveListener<CAR, SCORE> {
        void onStart(CAR car);

        void onRoad(CAR car, int percent);

        void onSuccess(CAR car, SCORE score);

        void onError(CAR car, String errorMsg);
    }

    private class DriveListenerHolder<CAR, SCORE> {
        private List<DriveListener<CAR, SCORE>> listeners = new ArrayList<>();

        private void register(DriveListener<CAR, SCORE> listener) {
            if (listener != null) {
                this.listeners.add(listener);
            }
        }

        private void clear() {
            listeners.clear();
        }

        private void onStart(CAR car) {
            for (DriveListener<CAR, SCORE> e : listeners) {
                e.onStart(car);
            }
        }

        private void onRoad(CAR car, int percent) {
            for (DriveListener<CAR, SCORE> e : listeners) {
                e.onRoad(car, percent);
            }
        }

        private void onSuccess(CAR car, SCORE score) {
            for (DriveListener<CAR, SCORE> e : listeners) {
                e.onSuccess(car, score);
            }
        }

        private void onError(CAR car, String errorMsg, boolean skipControlListener) {
            for (DriveListener<CAR, SCORE> e : listeners) {
                // skipControlListener skips ControlDriveListener, so the error is reported without
                // polling the car or entering the next one.
                if (skipControlListener && e instanceof ControlDriveListener) {
                    continue;
                }
                e.onError(car, errorMsg);
            }
        }
    }

    protected interface CompleteListener {
        void onSuccess();

        void onError(String errorMsg);
    }

    protected interface EnterExitListener<T> {
        void onEnter(T t, CompleteListener listener);

        void onExit(T t, boolean isSuccess);
    }

    /**
     * Implementations report onStart, onRoad and a final onSuccess or onError through the listener
     * they are given. Only the final callback advances the queue.
     */
    protected abstract void onDriveCar(CAR car, DriveListener<CAR, SCORE> listener);
}
