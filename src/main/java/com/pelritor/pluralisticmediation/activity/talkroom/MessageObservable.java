/*
 * Acts as one ILiveMessageListener that forwards each incoming message to every listener
 * registered with it, in registration order. getInstance lazily creates a shared instance, though
 * the public constructor also allows separate ones.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.ilivesdk.listener.ILiveMessageListener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 
 * Class: MessageObservable 
 * @Description: 消息
 */
public class MessageObservable implements ILiveMessageListener {

    private static MessageObservable instance;
    private LinkedList<ILiveMessageListener> listObservers;

    public MessageObservable() {
        listObservers = new LinkedList<ILiveMessageListener>();
    }

    public static MessageObservable getInstance() {
        if (instance == null) {
            synchronized (MessageObservable.class) {
                if (instance == null) {
                    instance = new MessageObservable();
                }
            }
        }
        return instance;
    }

    public void addObserver(ILiveMessageListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry,
        // and it gets each message once.
        if (!listObservers.contains(listener)) {
            listObservers.add(listener);
        }
    }

    public void deleteObserver(ILiveMessageListener listener) {
        // Removing a listener that was never added does nothing.
        listObservers.remove(listener);
    }

    @Override
    public void onNewMessage(ILiveMessage msg) {
        // Iterating over a copy lets a listener add or remove observers inside onNewMessage
        // without a ConcurrentModificationException; such changes apply from the next message.
        LinkedList<ILiveMessageListener> listTemp = new LinkedList<ILiveMessageListener>(listObservers);
        Iterator<ILiveMessageListener> iterator = listTemp.iterator();
        while (iterator.hasNext()) {
            ILiveMessageListener listener = iterator.next();
            listener.onNewMessage(msg);
        }
    }
}
