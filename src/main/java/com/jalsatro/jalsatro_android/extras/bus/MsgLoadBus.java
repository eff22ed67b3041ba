/*
 * Process-wide bus for MsgLoadEvent requests, built the same way as MsgBus: a lazily created
 * singleton around a serialized publish subject, so load requests reach only current subscribers.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class MsgLoadBus {
    private static volatile MsgLoadBus mInstance = null;
    private final Subject<MsgLoadEvent, MsgLoadEvent> bus = new SerializedSubject<>(PublishSubject.<MsgLoadEvent>create());

    /**
     * Double-checked locking keeps creation to one instance even if threads race.
     */
    public static MsgLoadBus getInstance() {
        MsgLoadBus inst = mInstance;
        if (inst == null) {
            synchronized (MsgLoadBus.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new MsgLoadBus();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Delivered in order even when posted from several threads.
     */
    public void post(MsgLoadEvent msgLoadEvent) {
        bus.onNext(msgLoadEvent);
    }

    /**
     * Subscribe to items hitting the bus
     *
     * @return an observerable to bind to
     */
    public Observable<MsgLoadEvent> toObserverable() {
        return bus;
    }
}
