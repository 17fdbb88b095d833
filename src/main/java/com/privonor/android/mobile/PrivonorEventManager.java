package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Used internally to manage querying events from the PrivoNor Events API.
 * <p>
 * The manager holds multiple {@link EventQueryProfile} entries, each of which defines how often,
 * how many times and for how long to query the Events API for new events. The job runs with the
 * shortest period among all attached profiles; expired profiles are removed after each tick.
 * <p>{@link #consumeEvent} asks the server to mark a given event as consumed.
 */
final class PrivonorEventManager {
    // Thread pool used to run server requests and callbacks off the main thread.
    private final ThreadPool threadPool;
    // Current project ID and authentication token. Null until started; the token is dropped on shutdown.
    private ProjectId projectId;
    private AuthToken authToken;
    // Queries are skipped while the monitor reports a paused state.
    private final FocusMonitor focusMonitor;
    // Delegates, in insertion order (first-added first).
    private final List<IListener> listeners = new ArrayList<>();
    // A configuration instance, required to check retry policies.
    private final ConfigWithoutIntegration.Common commonConfig;
    // The following fields' access is sync'ed on #stateLock (see below).
    // ScheduledExecutorService instance. Null, when the manager is shut-down.
    private ScheduledExecutorService executorService = null;
    // Future of the query currently in flight, and a future for a request that arrived while no
    // usable cache existed; the latter is completed with the result of the next query.
    private CompletableFuture<Either<Error, List<PrivonorEvent>>> pendingEventsFuture = null;
    private CompletableFuture<Either<Error, List<PrivonorEvent>>> eventsRequestFuture = null;
    // Cache of the total list of queried events along with a timestamp for when querying
    // was performed. When #getEvents() is given an argument (intended expiry threshold in millis),
    // this cache is checked and, if deemed expired, a forced re-query is performed.
    private EventCache eventCache = null;
    // IDs of events currently being consumed. Cleared once a query completes.
    private final HashSet<Integer> pendingConsumedEventIds = new HashSet<>(16);
    // Currently attached job, if any. Null, if idle/stopped.
    private ScheduledJob scheduledJob = null;
    // Currently attached query profiles, mapped by their user-defined IDs. May be empty.
    private final Map<String, QueryProfileHolder> queryProfileHolders = new HashMap<>();
    // Current query period, saved for convenience. Null, when it needs to be re-evaluated or there
    // are no attached profiles.
    private EventQueryPeriod queryPeriod = null;
    // Timestamp of the last query tick. Used to measure the time elapsed between ticks when
    // updating the active profiles. -1, when unset.
    private long lastTickTimeMillis = -1L;
    // Lock guarding access to the mutable state above.
    private final Object stateLock = new Object();

    /**
     * Constructor.
     *
     * @param commonConfig Common configuration entries, used for the retry policies.
     * @param focusMonitor Monitor used to skip querying while paused.
     * @param threadPool   Thread pool to run requests and callbacks on.
     */
    public PrivonorEventManager(ConfigWithoutIntegration.Common commonConfig,
                              FocusMonitor focusMonitor,
                              ThreadPool threadPool) {
        this.commonConfig = commonConfig;
        this.focusMonitor = focusMonitor;
        this.threadPool = threadPool;
    }

    /**
     * Gets the project ID the manager was (re)started with.
     */
    public ProjectId getProjectId() {
        return projectId;
    }

    /**
     * Get the authentication token the manager was (re)started with.
     */
    public AuthToken getAuthToken() {
        return authToken;
    }

    /**
     * Starts using the Events API with the given project ID and authentication token.
     *
     * @param projectId Current project's ID. Required to communicate with the Events API.
     * @param authToken Current user's authentication token.
     */
    public Either<Error, Void> start(ProjectId projectId, AuthToken authToken) {
        Logger.debug("[PrivonorEventManager] Starting (project_id=%s auth_token=%s)", projectId.value, authToken);
        synchronized (stateLock) {
            this.projectId = projectId;
            this.authToken = authToken;
            // Allocate a new executor service, if not currently allocated (re-entry point).
            if (executorService == null) {
                final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                // Removing cancelled tasks keeps the queue from holding futures cancelled by
                // reschedule.
                executor.setRemoveOnCancelPolicy(true);
                executorService = executor;
                // Reset state.
                scheduledJob = null;
                queryPeriod = null;
                lastTickTimeMillis = -1L;
            }
        }
        reschedule(false);
        return Either.rightUnit();
    }

    /**
     * Shuts down this instance.
     * <p>
     * Drops the authentication token, the cache and all query profiles, and stops the executor.
     * Consuming events fails until {@link #start(ProjectId, AuthToken)} is called again.
     */
    public void shutdown() {
        ExecutorService executorServiceLocal;
        synchronized (stateLock) {
            // Discard previously set state.
            authToken = null;
            eventCache = null;
            pendingConsumedEventIds.clear();
            // Detach the scheduler, keeping a local reference to stop it.
            executorServiceLocal = executorService;
            executorService = null;
            // Stop the currently attached job (if any).
            if (scheduledJob != null) {
                // Interrupting here may abort a tick in progress.
                scheduledJob.getFuture().cancel(true);
                scheduledJob = null;
            }
            // Reset the state.
            queryPeriod = null;
            queryProfileHolders.clear();
            lastTickTimeMillis = -1L;
        }
        // Forcefully stop anything currently being executed.
        if (executorServiceLocal != null) {
            executorServiceLocal.shutdownNow();
        }
    }

    /**
     * @param listener Listener to notify of newly queried events. Added only once.
     */
    public void addListener(IListener listener) {
        synchronized (stateLock) {
            // The contains check keeps each listener registered only once. Lookup uses equals,
            // which makes adding costs linear in the number of listeners.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @param listener Listener to unregister.
     */
    public void removeListener(IListener listener) {
        synchronized (stateLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Queries events (same as {@link #getEvents(long)}) with no expiration set.
     *
     * @return A promise of the operation's result.
     */
    public CompletableFuture<Either<Error, List<PrivonorEvent>>> getEvents() {
        return getEvents(-1L);
    }

    /**
     * Queries events and returns a promise, which resolves to either an error or a list of
     * {@link PrivonorEvent} entries.
     * <p>
     * If a request or a query is already in flight, its promise is returned. If there's a cached,
     * non-expired list of queried events, a completed promise is returned. Otherwise the promise is
     * completed after the next query, and a forced re-query is triggered where needed.
     *
     * @param maxAgeMillis Maximum allowed age of the cached event list. If zero or greater, the
     *                     cache is checked against it and, if older, a re-query is forced.
     * @return A promise of either an {@link Error}, or a list of the successfully parsed
     * {@link PrivonorEvent} entries.
     */
    public CompletableFuture<Either<Error, List<PrivonorEvent>>> getEvents(long maxAgeMillis) {
        boolean executeForcedQuery;
        CompletableFuture<Either<Error, List<PrivonorEvent>>> promise;
        synchronized (stateLock) {
            // Reuse an already existing request or query promise.
            if (eventsRequestFuture != null) {
                promise = eventsRequestFuture;
                executeForcedQuery = false;
            } else if (pendingEventsFuture != null) {
                promise = pendingEventsFuture;
                executeForcedQuery = false;
            } else {
                // If we don't have a cache yet, wait for the next job to get completed and complete
                // then. If the cache exists and isn't expired, return it, else force a re-query.
                // Without any active query profiles, a forced re-query is needed to trigger a tick.
                if (eventCache == null) {
                    Logger.debug("[PrivonorEventManager] Received a request, but the events cache hasn't been allocated yet; deferring the result until after the first query completion.");
                    promise = eventsRequestFuture = new CompletableFuture<>();
                    // A deferred request completes only after a tick runs. If no profiles are
                    // attached, the one-tick forced profile is added to make a tick happen.
                    executeForcedQuery = queryProfileHolders.isEmpty();
                } else {
                    // If we have a cache, ensure it hasn't expired.
                    final boolean isExpiredAndInstantQuery = maxAgeMillis >= 0L
                            && System.currentTimeMillis() - eventCache.getTimestampMillis() > maxAgeMillis;
                    // Complete the promise, or wait for the re-query.
                    if (!isExpiredAndInstantQuery) {
                        // The caller receives a copy, so later in-place refills of the cached list
                        // do not change the returned list.
                        promise = FutureUtils.completedAsRight(List.copyOf(eventCache.getEvents()));
                        executeForcedQuery = false;
                    } else {
                        Logger.debug("[PrivonorEventManager] Received a request, but the events cache is too old and needs to be forcefully re-queried; delaying the result until after the cache refresh.");
                        promise = eventsRequestFuture = new CompletableFuture<>();
                        executeForcedQuery = true;
                    }
                }
            }
        }
        // Outside sync block, perform a forced re-query, if necessary.
        if (executeForcedQuery) {
            // This runs outside the lock because applyQueryProfile takes stateLock itself and then
            // reschedules.
            applyQueryProfile(ForcedRequeryProfileHolder.instance);
        }
        return promise;
    }

    /**
     * Marks the given event as consumed on the server. On failure, the error carries the debug
     * message of the billing result.
     *
     * @param event Event to mark as consumed.
     */
    public CompletableFuture<Either<Error, Void>> consumeEvent(PrivonorEvent event) {
        return consumeEvent(event.getId());
    }

    /**
     * Version of {@link #consumeEvent(PrivonorEvent)} that takes in the event's integer ID instead.
     * Fails if the manager isn't running, if the event is already being consumed, or if no such
     * event is currently known.
     *
     * @param eventId The unique ID of the event.
     */
    public CompletableFuture<Either<Error, Void>> consumeEvent(int eventId) {
        Logger.debug("[PrivonorEventManager] Consuming an event (id=%d)", eventId);
        synchronized (stateLock) {
            // The manager must be running with an authentication token.
            if (executorService == null || authToken == null) {
                return FutureUtils.completedAsLeft(
                        Error.of("The manager needs to be running to be able to consume events (id=%d)", eventId));
            }
            // Check that the specified event isn't already being consumed.
            if (pendingConsumedEventIds.contains(eventId)) {
                return FutureUtils.completedAsLeft(Error.of("Event is already being consumed (id=%d)", eventId));
            }
            // Mark the event as pending until the next query completes.
            pendingConsumedEventIds.add(eventId);
        }
        // Query all events to ensure the event actually exists.
        return FutureUtils.flatMapRight(getEvents(), events -> {
            // If the event doesn't exist, there's nothing to consume.
            if (events.stream().noneMatch(event -> event.getId() == eventId)) {
                return FutureUtils.completedAsLeft(Error.of("Failed to consume a non-existent event (id=%d)", eventId));
            }
            final AsyncRetryScheduler.RetryPolicy retryPolicy = AsyncRetryScheduler.RetryPolicy.fromRetryPolicies(
                    commonConfig.getRetryPolicies(),
                    RetryPolicies::getConsumePurchasesRetryProfileOverride,
                    RetryProfile::getDefault);
            return FutureUtils.dropRight(FutureUtils.mapLeft(
                    FutureUtils.runWithRetry(
                            () -> FutureUtils.mapLeft(
                                    Server.markEventAsync(authToken, eventId, threadPool.getExecutorService()),
                                    Error::toBillingResult,
                                    threadPool.getExecutorService()),
                            retryPolicy,
                            threadPool.getExecutorService()),
                    result -> Error.of(result.getDebugMessage()),
                    threadPool.getExecutorService()),
                    threadPool.getExecutorService()
            );
        }, threadPool.getExecutorService());
    }

    /**
     * Sets or updates input query profile.
     *
     * @param id      User-defined, unique (among other attached profiles) identifier.
     * @param profile {@link EventQueryProfile} instance to attach.
     */
    public void applyQueryProfile(String id, EventQueryProfile profile) {
        synchronized (stateLock) {
            // If no profiles were attached, reset the tick timer.
            if (queryProfileHolders.isEmpty()) {
                // With no profiles attached, the last tick time is stale. Resetting it keeps the
                // new profile's timeout from being charged for idle time.
                lastTickTimeMillis = -1L;
            }
            queryProfileHolders.put(id, new QueryProfileHolder(id, profile));
            // Discard the current period if the new profile's period is shorter.
            if (queryPeriod != null && queryPeriod.greater(profile.getPeriod())) {
                queryPeriod = null;
            }
        }
        Logger.debug("[PrivonorEventManager] Applying a query profile:\n\tPeriod: %dms\n\tMaxTickCount: %s\n\tTimeout: %s",
                profile.getPeriod().getPeriodMillis(),
                profile.getMaxTickCount() > 0L ? profile.getMaxTickCount() : "n/a",
                profile.getTimeoutMillis() > 0L ? profile.getTimeoutMillis() + "ms" : "n/a"
        );
        // Re-schedule to pick up the change.
        reschedule(false);
    }

    /**
     * Same as {@link #applyQueryProfile(String, EventQueryProfile)}, except that it takes a
     * {@link QueryProfileArgs} structure.
     *
     * @param querySpecs Combined ID-profile pair.
     */
    public void applyQueryProfile(QueryProfileArgs querySpecs) {
        applyQueryProfile(querySpecs.getId(), querySpecs.getProfile());
    }

    /**
     * Removes an attached query profile with input ID from this manager. This may stop or change
     * the current job.
     *
     * @param id Identifier of the query profile to remove.
     */
    public void purgeQueryProfile(String id) {
        synchronized (stateLock) {
            final QueryProfileHolder profileHolder = queryProfileHolders.remove(id);
            // Only when the removed profile's period equals the current one might the minimum
            // change. Otherwise the stored period remains valid.
            if (queryPeriod != null && profileHolder != null && queryPeriod.equals(profileHolder.getProfile().getPeriod())) {
                queryPeriod = null;
            }
        }
        // Re-schedule to pick up the change.
        reschedule(false);
    }

    /**
     * Same as {@link #purgeQueryProfile(String)}, just accepts a {@link QueryProfileArgs} instance
     * instead.
     *
     * @param querySpecs {@link QueryProfileArgs} instance.
     */
    public void purgeQueryProfile(QueryProfileArgs querySpecs) {
        purgeQueryProfile(querySpecs.getId());
    }

    /**
     * Re-evaluates the query period as the shortest period among the attached profiles, cancels
     * a pending job whose period no longer matches, and schedules a new job if none is attached.
     *
     * @param startImmediately If {@code true}, the new job waits one period before running;
     *                         otherwise it runs right away.
     */
    private void reschedule(boolean startImmediately) {
        // The logged value is the negation of the argument, so it reports whether the job will run
        // without delay.
        Logger.debug("[PrivonorEventManager] Trying to re-schedule the query job (start_immediately=%b)", !startImmediately);
        synchronized (stateLock) {
            // Ensure currently can (re)schedule, otherwise leave.
            if (executorService == null) {
                return;
            }
            // Re-calculate period.
            if (queryPeriod == null && !queryProfileHolders.isEmpty()) {
                // The map is non-empty here, so min returns a value and the fallback to null is
                // not reached in practice.
                queryPeriod = queryProfileHolders.values().stream()
                        .map((profile) -> profile.getProfile().getPeriod())
                        .min(Comparator.comparingLong(EventQueryPeriod::getPeriodMillis))
                        .orElse(null);
                Logger.debug("[PrivonorEventManager] Re-evaluated current query period: %s.",
                        queryPeriod != null ? queryPeriod.getPeriodMillis() + "ms" : "n/a");
            }
            // Check if there's a currently attached job.
            if (scheduledJob != null) {
                // If it has a different period than the period now, cancel it.
                if (queryPeriod == null || !queryPeriod.equals(scheduledJob.getPeriod())) {
                    Logger.debug("[PrivonorEventManager] The query period has changed, trying to stop current query job..");
                    // Cancelling without interruption fails if the job is already running. In that
                    // case scheduledJob stays set and the running tick clears it and reschedules
                    // with the new period.
                    if (scheduledJob.getFuture().cancel(false)) {
                        scheduledJob = null;
                        Logger.debug("[PrivonorEventManager] Gracefully cancelled current pending job.");
                    }
                }
            }
            // If no job is attached, we have a period and the data to start a job with, do so.
            if (scheduledJob == null && queryPeriod != null && projectId != null && authToken != null) {
                Logger.debug("[PrivonorEventManager] Starting a new query job (period=%dms project_id=%s auth_token=%s)",
                        queryPeriod.getPeriodMillis(), projectId.value, authToken);
                final ScheduledJob job = createJob(projectId, authToken, queryPeriod, executorService, startImmediately)
                        .getRightOr(error -> {
                            Logger.error(error.withPrefix("Failed to schedule a new query job: "));
                            return null;
                        });
                scheduledJob = job;
            } else {
                if (queryPeriod == null) {
                    Logger.debug("[PrivonorEventManager] No query profiles available to schedule a new query job.");
                } else if (projectId == null || authToken == null) {
                    Logger.error("[PrivonorEventManager] Scheduling a new query job requires a project ID and/or an authentication token.");
                }
            }
        }
    }

    /**
     * Creates a one-shot job which, unless paused, queries the API for events, completes any
     * waiting {@link #getEvents()} promises and dispatches new events to the listeners on the main
     * thread. Afterwards it updates the attached profiles, detaches itself from
     * {@link #scheduledJob} and re-schedules.
     *
     * @param projectId          The ID of the project to query events for.
     * @param authToken          Authentication token of the user.
     * @param period             Current period, stored with the job and used as the delay.
     * @param executorServiceVal Service to schedule the job on.
     * @param startImmediately   If {@code true}, the job runs after one period; otherwise it runs
     *                           right away.
     */
    private Either<Error, ScheduledJob> createJob(ProjectId projectId,
                                                  AuthToken authToken,
                                                  final EventQueryPeriod period,
                                                  final ScheduledExecutorService executorServiceVal,
                                                  boolean startImmediately) {
        try {
            // The lambda runs on the single executor thread, so at most one tick body runs at a
            // time. Any exception is logged and swallowed, which leaves scheduledJob set and no
            // follow-up tick scheduled.
            final ScheduledFuture<?> future = executorServiceVal.schedule(() -> {
                try {
                    final Long tickTimeElapsedMillis;
                    // Query only while not paused; a paused tick resets the tick timer.
                    if (!focusMonitor.isPaused()) {
                        // Keep track of the time this tick occurs on.
                        final long now = System.currentTimeMillis();
                        // Start querying only if no query is already in flight.
                        final CompletableFuture<Either<Error, List<PrivonorEvent>>> queryRequest;
                        synchronized (stateLock) {
                            if (pendingEventsFuture == null) {
                                Logger.debug("[PrivonorEventManager] No pending events query future found, creating a new one..");
                                pendingEventsFuture = new CompletableFuture<>();
                                queryRequest = pendingEventsFuture;
                            } else {
                                Logger.debug("[PrivonorEventManager] Already have a pending events query future, re-using it..");
                                queryRequest = null;
                            }
                            // Update the time elapsed since the previous tick.
                            {
                                // The first tick after a reset, whether from start, a pause, or
                                // the first profile being attached, counts an elapsed time of 0,
                                // so no timeout is consumed. For example, ticks at 1000 and 3000
                                // give 0 and then 2000.
                                if (lastTickTimeMillis <= 0L) {
                                    lastTickTimeMillis = now;
                                }
                                tickTimeElapsedMillis = now - lastTickTimeMillis;
                                lastTickTimeMillis = now;
                            }
                        }
                        // Query PrivoNor Events API for listing events.
                        if (queryRequest != null) {
                            FutureUtils.ifCompleted(
                                    FutureUtils.flatMapRight(
                                            Server.queryEventsAsync(projectId, authToken, threadPool.getExecutorService()),
                                            eventsJson -> {
                                                try {
                                                    // Parse the raw JSON entries into events and skip malformed ones.
                                                    final List<PrivonorEvent> eventList = new ArrayList<>(64);
                                                    Logger.debug(String.format(Locale.getDefault(), "[PrivonorEventManager] Received %s event(s)", eventsJson.length()));
                                                    for (int i = 0, n = eventsJson.length(); i < n; ++i) {
                                                        final JSONObject eventJson = eventsJson.getJSONObject(i);
                                                        final int eventId = eventJson.getInt("id");
                                                        PrivonorEvent.parse(eventId, eventJson.getJSONObject("data"))
                                                                .voidFold(
                                                                        error -> Logger.errorD(
                                                                                Error.of("[PrivonorEventManager] Failed to parse event (id=%d): %s\n%s", eventId, error, eventJson)),
                                                                        eventList::add);
                                                    }
                                                    return FutureUtils.completedAsRight(eventList);
                                                } catch (Exception e) {
                                                    return FutureUtils.completedAsLeft(Error.of(e, "Failed to parse events"));
                                                }
                                            },
                                            threadPool.getExecutorService()
                                    ),
                                    eventsOrFailure -> {
                                        eventsOrFailure.voidFold(
                                                error -> {
                                                    Logger.error(error);
                                                    FutureUtils.completeAsLeft(queryRequest, error);
                                                },
                                                events -> {
                                                    // Find the new events and, if the manager is still
                                                    // running, replace the cache and reset pending
                                                    // consumed events.
                                                    final List<PrivonorEvent> newEventsLocal;
                                                    final List<IListener> listenerListLocal;
                                                    synchronized (stateLock) {
                                                        // Previously queried events, if any.
                                                        final List<PrivonorEvent> storedPrivonorEvents;
                                                        if (eventCache != null) {
                                                            storedPrivonorEvents = eventCache.getEvents();
                                                        } else {
                                                            storedPrivonorEvents = new ArrayList<>(32);
                                                        }
                                                        // Discover any new events, if any, to dispatch to listeners.
                                                        newEventsLocal = events.stream()
                                                                .filter(event -> storedPrivonorEvents.stream()
                                                                        .noneMatch(event2 -> event2.getId() == event.getId()))
                                                                .collect(Collectors.toList());
                                                        // Re-set cache, if we're still scheduled-to-run.
                                                        if (executorService != null) {
                                                            // This refills the list held by the previous cache
                                                            // in place, so the list reference survives across
                                                            // caches. The copy is taken before the clear so that
                                                            // events is read intact.
                                                            storedPrivonorEvents.clear();
                                                            storedPrivonorEvents.addAll(List.copyOf(events));
                                                            eventCache = new EventCache(storedPrivonorEvents, now);
                                                            // Consumed IDs are released only here, so a second
                                                            // consume of the same ID is rejected until the next
                                                            // successful query while running.
                                                            pendingConsumedEventIds.clear();
                                                        }
                                                        // Make a snapshot of listeners, if there's any new events.
                                                        if (!newEventsLocal.isEmpty() && !listeners.isEmpty()) {
                                                            // Listeners are snapshotted so that add or remove
                                                            // calls during dispatch on the main thread do not
                                                            // affect this round.
                                                            listenerListLocal = List.copyOf(listeners);
                                                        } else {
                                                            listenerListLocal = null;
                                                        }
                                                    }
                                                    // Dispatch the new events to the listeners on the main thread.
                                                    if (listenerListLocal != null) {
                                                        MainThreadScheduler.schedule(() -> {
                                                            List<PrivonorEvent> eventsToConsume = null;
                                                            for (PrivonorEvent event : newEventsLocal) {
                                                                notifyListeners:
                                                                {
                                                                    for (IListener listener : listenerListLocal) {
                                                                        final Optional<ListenerResult> result = listener.onEvent(event);
                                                                        if (result.isPresent()) {
                                                                            final ListenerResult listenerResult = result.get();
                                                                            // CONSUME does not stop later listeners. Several
                                                                            // CONSUME results for one event add it several
                                                                            // times, and only the first consume call can pass
                                                                            // the pending-ID check.
                                                                            if (listenerResult == ListenerResult.CONSUME) {
                                                                                if (eventsToConsume == null) {
                                                                                    eventsToConsume = new ArrayList<>(newEventsLocal.size());
                                                                                }
                                                                                eventsToConsume.add(event);
                                                                            } else if (listenerResult == ListenerResult.HANDLED) {
                                                                                // HANDLED skips only the remaining listeners for
                                                                                // this event. Dispatch continues with the next
                                                                                // event.
                                                                                break notifyListeners;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Consume the requested events after all
                                                            // listeners have been notified.
                                                            if (eventsToConsume != null) {
                                                                // Consumption calls getEvents, which completes from
                                                                // the cache written above before dispatch. As a
                                                                // result, the event exists unless a newer query has
                                                                // replaced the cache.
                                                                eventsToConsume.forEach(event ->
                                                                        FutureUtils.voidFold(
                                                                                consumeEvent(event),
                                                                                error -> Logger.error(Error.of(
                                                                                        "[PrivonorEventManager] Deferred event consumption on query failed (id=%d): %s",
                                                                                        event.getId(), error.toString())),
                                                                                void_ -> Logger.debug(String.format(Locale.getDefault(), "[PrivonorEventManager] Successfully consumed an event on query (id=%d)",
                                                                                        event.getId())),
                                                                                threadPool.getExecutorService()));
                                                            }
                                                        });
                                                    }
                                                    // Complete internal future.
                                                    FutureUtils.completeAsRight(queryRequest, events);
                                                });
                                        // Complete an early events request, if any, and clear the
                                        // pending query future.
                                        synchronized (stateLock) {
                                            // An early request receives the same Either as the
                                            // query, including errors. Clearing the field before
                                            // completing lets the next getEvents call create a
                                            // fresh request.
                                            if (eventsRequestFuture != null) {
                                                Logger.debug("[PrivonorEventManager] Have an early events request, completing it..");
                                                final CompletableFuture<Either<Error, List<PrivonorEvent>>> requestLmbRef = eventsRequestFuture;
                                                eventsRequestFuture = null;
                                                requestLmbRef.complete(eventsOrFailure);
                                            }
                                            // Unset pending query future.
                                            if (pendingEventsFuture != queryRequest) {
                                                Logger.errorD("[PrivonorEventManager] Expected an event query future, but it's either missing or invalid");
                                            }
                                            pendingEventsFuture = null;
                                        }
                                    },
                                    threadPool.getExecutorService()
                            );
                        }
                    } else {
                        // This write happens outside stateLock, unlike the other writes to this
                        // field.
                        lastTickTimeMillis = -1L;
                        tickTimeElapsedMillis = null;
                    }
                    // Re-set the job future reference and re-schedule.
                    Logger.debug("[PrivonorEventManager] The query job has been completed.");
                    synchronized (stateLock) {
                        // Update query profiles with the elapsed time and remove the expired ones.
                        if (tickTimeElapsedMillis != null) {
                            Logger.debug("[PrivonorEventManager] Updating stored query profiles (count=%d)..", queryProfileHolders.size());
                            // Removal happens inside removeIf under the lock. If the removed
                            // profile had the current minimum period, clearing queryPeriod makes
                            // reschedule recompute it from the remaining profiles.
                            queryProfileHolders.values().removeIf(holder -> {
                                final boolean isExpired = holder.tick(tickTimeElapsedMillis);
                                if (isExpired) {
                                    Logger.debug("[PrivonorEventManager] Profile '%s' has expired, removing..", holder.getId());
                                }
                                // Discard the current period if an expired profile had it.
                                if (queryPeriod != null && isExpired && queryPeriod.equals(holder.getProfile().getPeriod())) {
                                    queryPeriod = null;
                                }
                                return isExpired;
                            });
                        }
                        scheduledJob = null;
                    }
                    // Passing true makes the next tick wait one period, so ticks are spaced by the
                    // current query period rather than running back to back.
                    reschedule(true);
                } catch (Exception e) {
                    Logger.error(Error.of(e, "[PrivonorEventManager] Event querying has failed"));
                }
            }, startImmediately ? period.getPeriodMillis() : 0L, TimeUnit.MILLISECONDS);
            return Either.right(new ScheduledJob(future, period));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to create a new query job"));
        }
    }

    /**
     * Handles a newly queried {@link PrivonorEvent}. The returned {@link ListenerResult}, if present,
     * tells the manager to consume the event or to stop notifying further listeners of it.
     * Returning an empty {@link Optional} lets the next listener process the event.
     */
    public interface IListener {
        Optional<ListenerResult> onEvent(PrivonorEvent event);
    }

    /**
     * Actions a listener can request for an event.
     */
    public enum ListenerResult {
        /**
         * Consume the event once all listeners have been notified.
         */
        CONSUME,
        /**
         * Stop notifying the remaining listeners of this event.
         */
        HANDLED
    }

    /**
     * The scheduled future of a query job along with the period it was scheduled with.
     * <p>
     * Immutable.
     */
    private static final class ScheduledJob {

        private final ScheduledFuture<?> future;

        private final EventQueryPeriod period;

        /**
         * Constructor.
         *
         * @param future Scheduled future of the job.
         * @param period Period the job was scheduled with.
         */
        public ScheduledJob(ScheduledFuture<?> future,
                            EventQueryPeriod period) {
            this.future = future;
            this.period = period;
        }

        /**
         * @return Future returned by {@link ScheduledExecutorService#schedule(Runnable, long,
         * TimeUnit)}, used to cancel the job.
         */
        public ScheduledFuture<?> getFuture() {
            return future;
        }

        /**
         * @return Period the job was scheduled with.
         */
        public EventQueryPeriod getPeriod() {
            return period;
        }
    }

    /**
     * Contains a query profile, stored along with the remaining tick count and time until it
     * expires.
     */
    private static final class QueryProfileHolder {
        private final String id;
        private final EventQueryProfile profile;
        private long numTicksLeft;
        private long timeLeftMillis;

        /**
         * Constructor.
         *
         * @param id      Identifier of the profile.
         * @param profile Query profile instance to store.
         */
        public QueryProfileHolder(String id,
                                  EventQueryProfile profile) {
            this.id = id;
            this.profile = profile;
            this.numTicksLeft = profile.getMaxTickCount();
            this.timeLeftMillis = profile.getTimeoutMillis();
        }

        /**
         * Subtracts the given number of milliseconds from {@link #timeLeftMillis} and decreases
         * the tick counter by 1, where the profile limits them.
         *
         * @return Whether the query profile has expired.
         */
        public boolean tick(long timeElapsedMillis) {
            // Update the tick counter.
            if (profile.getMaxTickCount() > 0L && numTicksLeft > 0L) {
                // The count stops at 0 and never goes negative. A profile with a max tick count of
                // 3 expires on its third tick.
                --numTicksLeft;
            }
            // Update the time left; once it runs out, mark the value as -1.
            if (profile.getTimeoutMillis() > 0L && timeLeftMillis > 0L) {
                // For example, with a 10000ms timeout and ticks 4000ms apart, the time left goes
                // 6000, then 2000, then -2000, which is stored as -1 and expires on the third
                // tick.
                timeLeftMillis -= timeElapsedMillis;
                if (timeLeftMillis <= 0L) {
                    timeLeftMillis = -1L;
                }
            }
            return isExpired();
        }

        public String getId() {
            return id;
        }

        /**
         * @return {@link EventQueryProfile} instance bound to this holder.
         */
        public EventQueryProfile getProfile() {
            return profile;
        }

        /**
         * @return The number of ticks left. Only counted down if the profile has a maximum tick
         * count greater than zero.
         */
        public long getNumTicksLeft() {
            return numTicksLeft;
        }

        /**
         * @return The time left in milliseconds. Only counted down if the profile has a timeout
         * greater than zero; set to -1 once it runs out.
         */
        public long getTimeLeftMillis() {
            return timeLeftMillis;
        }

        /**
         * @return Whether either the tick count or the timeout of the profile has run out.
         */
        public boolean isExpired() {
            // A profile with neither a max tick count nor a timeout above 0 never expires and
            // stays until it is purged.
            return (profile.getMaxTickCount() > 0L && numTicksLeft <= 0L)
                    || (profile.getTimeoutMillis() > 0L && timeLeftMillis <= 0L);
        }
    }

    /**
     * Bundles a profile ID and a query profile into a single container.
     * <p>
     * Immutable.
     */
    public static final class QueryProfileArgs {
        private final String id;
        private final EventQueryProfile profile;

        public QueryProfileArgs(String id, EventQueryProfile profile) {
            this.id = id;
            this.profile = profile;
        }

        public String getId() {
            return id;
        }

        public EventQueryProfile getProfile() {
            return profile;
        }
    }

    private static final class ForcedRequeryProfileHolder {
        /**
         * Every forced re-query reuses this fixed ID, so repeated calls replace a single entry
         * rather than adding new ones.
         */
        public static final QueryProfileArgs instance = new QueryProfileArgs("__internal_forced_requery_profile__", EventQueryProfile.once());
    }

    /**
     * Stores the latest queried list of {@link PrivonorEvent} entries along with the time that
     * querying was performed at.
     */
    private static final class EventCache {

        /**
         * Cached list of queried events. Reused and refilled on later queries.
         */
        private final List<PrivonorEvent> events;

        /**
         * Absolute time update was made on.
         */
        private final long timestampMillis;

        /**
         * Constructor.
         *
         * @param events Entries to cache.
         * @param timestampMillis Absolute time that this cache was created on.
         */
        public EventCache(List<PrivonorEvent> events,
                          long timestampMillis) {
            // The list is stored by reference, not copied. The owner mutates it on the next query.
            this.events = events;
            this.timestampMillis = timestampMillis;
        }

        /**
         * @return Reference to the (mutable) list of stored {@link PrivonorEvent} entries.
         */
        public List<PrivonorEvent> getEvents() {
            return events;
        }

        /**
         * @return Time in UTC millis-since-epoch of last update.
         */
        public long getTimestampMillis() {
            return timestampMillis;
        }
    }
}
