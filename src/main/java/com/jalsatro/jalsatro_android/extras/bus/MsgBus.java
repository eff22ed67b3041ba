/*
 * Process-wide bus for MsgEvent values, with the same lazy singleton and serialized publish
 * subject as the other buses; producers post message updates and views subscribe.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class MsgBus {
    private static volatile MsgBus mInstance = null;
    private final Subject<MsgEvent, MsgEvent> bus = new SerializedSubject<>(PublishSubject.<MsgEvent>create());

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still share one
     * instance.
     */
    public static MsgBus getInstance() {
        MsgBus inst = mInstance;
        if (inst == null) {
            synchronized (MsgBus.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new MsgBus();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Reaches only subscribers already attached; an event posted before anyone subscribes is lost.
     */
    public void post(MsgEvent msgEvent) {
        bus.onNext(msgEvent);
    }

    /**
     * Subscribe to items hitting the bus
     *
     * @return an observerable to bind to
     */
    public Observable<MsgEvent> toObserverable() {
        return bus;
    }
}
