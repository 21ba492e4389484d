package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import unnamed.Preconditions;

/**
 * Event bus that queues events published before enablePublishingAndFlushPending() is called and
 * delivers them in order once it runs. After that, each event goes straight to each subscriber's
 * executor.
 */
public class EventBus implements Publisher, Subscriber {

  /**
   * Maps each event type to its handlers and their executors. The inner map is concurrent so
   * publish can walk its entries outside the lock while subscribe and unsubscribe change it.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();
  /**
   * Non-null means events are still queued. Only enablePublishingAndFlushPending() sets it to null.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor defaultExecutor;

  public EventBus(Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers =
        handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // Checked under the same lock enablePublishingAndFlushPending() uses, so no event can be
      // added after the queue has been taken.
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // This walks a live entry view, so a handler added or removed during the loop may or may not
    // receive this event.
    for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
      entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, defaultExecutor, handler);
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<>());
    }

    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);

    if (!handlerMap.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers =
        handlerMap.get(type);

    handlers.remove(handler);

    // The empty map is removed so the lookup falls back to the empty set.
    if (handlers.isEmpty()) {
      handlerMap.remove(type);
    }
  }

  // Stops queueing and publishes every event that was queued so far.
  public final void enablePublishingAndFlushPending() {
    Queue<Event<?>> oldEvents;
    synchronized (this) {
      oldEvents = pendingEvents;
      if (oldEvents != null) {
        pendingEvents = null;
      }
    }

    if (oldEvents != null) {
      for (Event<?> event : oldEvents) {
        publish(event);
      }
    }
  }
}
