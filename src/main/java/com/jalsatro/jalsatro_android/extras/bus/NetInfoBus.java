/*
 * Process-wide bus for network availability events, using the same lazy singleton and serialized
 * publish subject as the other buses.
 */
package com.jalsatro.jalsatro_android.extras.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class NetInfoBus {
    private static volatile NetInfoBus mInstance;
    private final Subject<NetInfoEvent, NetInfoEvent> bus = new SerializedSubject<>(PublishSubject.<NetInfoEvent>create());

    /**
     * Assigns and tests the volatile field in one expression, checking again under the class lock
     * so only one instance is built.
     */
    public static NetInfoBus getInstance() {
        NetInfoBus inst;
        if ((inst = mInstance) == null) {
            synchronized (NetInfoBus.class) {
                if ((inst = mInstance) == null) {
                    inst = new NetInfoBus();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    public void post(NetInfoEvent type) {
        bus.onNext(type);
    }

    public Observable<NetInfoEvent> toObserverable() {
        return bus;
    }
}
