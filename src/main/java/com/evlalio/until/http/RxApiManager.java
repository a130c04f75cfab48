/*
 * Keeps a process-wide map from caller-chosen tags to RxJava Subscriptions so that requests can be
 * cancelled by tag later. Adding under an existing tag replaces the earlier entry. Once the map
 * passes 100 entries it is emptied without unsubscribing anything. cancel unsubscribes and removes
 * a live entry, while remove only forgets it.
 */
package com.evlalio.until.http;

import android.util.ArrayMap;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;

/**
 * 关于RxJava的管理请求
 */
public class RxApiManager implements RxActionManager<Object> {

    private static volatile RxApiManager sInstance;
    private ArrayMap<Object, Subscription> maps = new ArrayMap<>();

    public static RxApiManager get(){
        // Double-checked locking on the volatile field builds the instance once and skips the lock
        // after that.
        if (sInstance == null){
            synchronized (RxApiManager.class){
                if (sInstance == null){
                    sInstance = new RxApiManager();
                }
            }
        }
        return sInstance;
    }

    private RxApiManager(){

    }

    @Override
    public void remove(Object tag) {
        if (!maps.isEmpty()){
            maps.remove(tag);
        }
    }

    public void removeAll(){
        if (!maps.isEmpty()){
            maps.clear();
        }
    }

    @Override
    public void add(Object tag, Subscription subscription) {
        maps.put(tag, subscription);

        // When a put brings the map to 101 entries, every tag is dropped; those subscriptions keep
        // running and can no longer be cancelled through this manager.
        if(maps!=null&&(maps.size()>100))
        {
            removeAll();
        }
    }

    @Override
    public void cancel(Object tag) {
        if (maps.isEmpty()){
            return;
        }
        if (maps.get(tag) == null){
            return;
        }
        // An entry whose subscription is already unsubscribed stays in the map; only live
        // subscriptions are unsubscribed and removed.
        if (!maps.get(tag).isUnsubscribed()){
            maps.get(tag) .unsubscribe();
            maps.remove(tag);
        }
    }

    @Override
    public void cancelAll() {
        if (maps.isEmpty()){
            return;
        }
        // The keys are copied first because cancel removes entries from maps during the loop.
        Set<Object> keys = new HashSet<>(maps.keySet());
        for (Object apiKey : keys){
            cancel(apiKey);
        }
    }
}
