/*
 * Process-wide bus that posts InputTypeEvent values to every current subscriber through one lazily
 * created singleton; callers post events and subscribe to toObserverable.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class InputTypeBus {
    private static volatile InputTypeBus mInstance = null;
    /**
     * PublishSubject sends only events posted after a subscription starts, and the
     * SerializedSubject wrapper keeps onNext calls from several threads in order, one at a time.
     */
    private final Subject<InputTypeEvent, InputTypeEvent> bus = new SerializedSubject<>(PublishSubject.<InputTypeEvent>create());

    /**
     * Double-checked locking: the volatile field is read into a local, then read again under the
     * class lock, so only one instance is built even if threads race.
     */
    public static InputTypeBus getInstance() {
        InputTypeBus inst = mInstance;
        if (inst == null) {
            synchronized (InputTypeBus.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new InputTypeBus();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    public void post(InputTypeEvent type) {
        bus.onNext(type);
    }

    /**
     * Returns the subject itself typed as Observable.
     */
    public Observable<InputTypeEvent> toObserverable() {
        return bus;
    }
}
