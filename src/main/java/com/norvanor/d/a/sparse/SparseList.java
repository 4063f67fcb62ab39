/*
 * Pageable, observable cursor over a window of elements fetched from the service by id range, kept
 * in a buffer keyed by id and sorted by id ascending or descending. Readers such as getRange and
 * getElement ask for missing data through requestElements, which allows one request at a time. The
 * reply arrives through SparseListRegistry as a sparseElements message (applyMetadata) giving the
 * id range and total, then sparseChunk messages (applyChunk) whose elements are collected and, on
 * the last chunk, sorted and merged into the buffer over that range. Each change raises a version
 * number and notifies observers, and the getters record a dependency on the list.
 */
package com.norvanor.d.a.sparse;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.ObservableException;
import com.norvanor.async.PageableCursor;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.filter.KeyIndex;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ElementInstantiator;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SparseList<T extends Entity> implements PageableCursor {
    private boolean loading;
    private final ServiceLayerConnection requestSender;
    private final EntityKey descriptor;
    private String errorMessage;
    /**
     * Bounds of the range the current reply covers, from the latest sparseElements message; the
     * merge replaces buffered elements inside them.
     */
    private String minId;
    private String maxId;
    private boolean minIdInclusive;
    private boolean maxIdInclusive;
    private boolean hasError;
    /**
     * Set when a last chunk arrives for a reply whose range is empty at both ends.
     */
    private boolean exhausted;
    private boolean descending;
    protected ObserverList listeners;
    /**
     * Elements of the current reply, collected across chunks until the last one.
     */
    private ArrayList<T> pendingElements;
    private final Comparator<T> comparator;
    private final ElementFactory registry;
    private final Class<T> elementClass;
    private int estimatedTotal;
    private final Comparator<T> ascendingComparator;
    private final Comparator<T> descendingComparator;
    private SparseBuffer elements;
    private int version;
    private boolean loadEnabled = true;

    public SparseList(ElementFactory registry, boolean descending, EntityKey descriptor, ServiceLayerConnection requestSender, Class<T> elementClass) {
        this.elements = new SparseBuffer();
        this.pendingElements = new ArrayList<>();
        this.loading = false;
        this.hasError = false;
        this.exhausted = false;
        this.descending = false;
        this.listeners = new ObserverList();
        this.ascendingComparator = new Comparator<T>() {
            @Override
            public final int compare(T a, T b) {
                Entity one = (Entity) a;
                Entity two = (Entity) b;
                return one.getId().compareTo(two.getId());
            }
        };
        this.descendingComparator = new Comparator<T>() {
            @Override
            public final int compare(T a, T b) {
                Entity one = (Entity) a;
                Entity two = (Entity) b;
                return two.getId().compareTo(one.getId());
            }
        };
        this.descending = descending;
        // Ordering is plain String compareTo on ids, reversed for descending lists; the insertion
        // loop and index searches below assume the same ordering.
        this.comparator = descending ? this.descendingComparator : this.ascendingComparator;
        this.registry = registry;
        this.elementClass = elementClass;
        this.descriptor = descriptor;
        this.requestSender = requestSender;
    }

    /**
     * Drops collected chunk elements and marks the list loading, which also keeps requestElements
     * from sending until loading ends; the buffer itself is kept.
     */
    public final void clearElements() {
        this.pendingElements = new ArrayList<>();
        if (!this.loading) {
            this.loading = true;
            this.hasError = false;
            notifyChanged();
        }
    }

    @Override
    public final boolean isLoading() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.loading;
    }

    public final int getEstimatedTotal() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.estimatedTotal;
    }

    public final boolean hasError() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.hasError;
    }

    public final String getErrorMessage() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.errorMessage;
    }

    @Override
    public final boolean isComplete() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.exhausted;
    }

    public final void applyChunk(JSONObject payload) {
        boolean last = payload.optBoolean("last", false);
        JSONArray elementData = payload.optJSONArray("elements");
        for (int i = 0; i < elementData.length(); i++) {
            T element = (T) ElementInstantiator.newInstance(this.elementClass);
            element.fromJson(elementData.optJSONObject(i));
            element.setExists(TriState.YES);
            this.pendingElements.add(element);
        }
        if (last) {
            Logger.info("SparseList %s last chunk received", this.registry.type);
            // optString gives an empty string for an absent bound, so two empty bounds mean
            // nothing in range: the list is marked complete and the collected elements are not
            // merged.
            if ((this.minId == null || this.minId.isEmpty()) && (this.maxId == null || this.maxId.isEmpty())) {
                Logger.info("No more items");
                this.exhausted = true;
                if (this.loading) {
                    this.loading = false;
                    notifyChanged();
                    return;
                }
                return;
            }
            this.loading = false;
            if (this.comparator != null) {
                Collections.sort(this.pendingElements, this.comparator);
            }
            // An empty buffer simply takes the sorted reply.
            if (this.elements.size() <= 0) {
                this.elements.addAll(this.pendingElements);
            } else {
                int pendingSize = this.pendingElements.size();
                // Indices are in buffer order, so for a descending list the upper bound maxId
                // gives the lower index. Example, ascending buffer [a, c, e, g] with range c..e
                // inclusive: minIndex 1, maxIndex 2.
                int minIndex = this.descending ? findEndIndex(this.maxId, this.maxIdInclusive) : findStartIndex(this.minId, this.minIdInclusive);
                int maxIndex = this.descending ? findStartIndex(this.minId, this.minIdInclusive) : findEndIndex(this.maxId, this.maxIdInclusive);
                // An empty reply for a single id means that element is gone; it is removed if it
                // is still buffered.
                if (pendingSize == 0 && this.maxId.equals(this.minId)) {
                    if (this.elements.size() > minIndex && this.elements.getByKey(this.minId) != null) {
                        this.elements.remove(minIndex);
                    }
                } else {
                    List<T> pendingSubList = this.pendingElements.subList(0, pendingSize);
                    int bufferSize = this.elements.size();
                    // When the range covers at most one buffered element or falls between two,
                    // each new element is inserted at its sorted place or replaces the one with
                    // the same key. Example: buffer [c, e], range a..b, reply [a, b]: minIndex 0,
                    // maxIndex -1, result [a, b, c, e].
                    if ((minIndex == maxIndex || minIndex == maxIndex + 1) && pendingSubList.size() > 0) {
                        for (int index = 0; index < pendingSubList.size(); index++) {
                            Entity element = pendingSubList.get(index);
                            int sparseIndex = this.elements.indexOfKey(SparseBuffer.keyOf(element));
                            if (sparseIndex == -1) {
                                // Insert at the first position that keeps the sort order.
                                String elementSparseIndex = element.getId();
                                int insertIndex;
                                for (insertIndex = 0; insertIndex < this.elements.size(); insertIndex++) {
                                    int comparison = ((Entity) this.elements.get(insertIndex)).getId().compareTo(elementSparseIndex);
                                    if ((this.descending && comparison <= 0) || (!this.descending && comparison >= 0)) {
                                        break;
                                    }
                                }
                                this.elements.add(insertIndex, element);
                            } else {
                                this.elements.set(sparseIndex, element);
                            }
                        }
                    } else if (minIndex > maxIndex) {
                        Logger.error("Unexpected startIndex > endIndex", new Object[0]);
                    } else if (minIndex >= 0 && maxIndex >= 0) {
                        // maxIndex may equal the size when the range runs past the last element;
                        // nothing then follows the reply.
                        if (minIndex >= bufferSize || maxIndex > bufferSize) {
                            Logger.error("Unexpected startIndex or endIndex beyond size of replace elements", new Object[0]);
                        } else {
                            // The result is the elements before minIndex, then the reply, then
                            // those after maxIndex, so buffered ones inside the range that the
                            // reply lacks are dropped. With [a, c, e, g], range c..e and reply [c,
                            // d, e] the result is [a, c, d, e, g].
                            List<T> afterSubList = minIndex != 0 ? this.elements.subList(0, minIndex) : new ArrayList();
                            List<T> beforeSubList = maxIndex < bufferSize ? this.elements.subList(maxIndex + 1, bufferSize) : new ArrayList();
                            // A new buffer is filled so the two views into the old one stay valid
                            // while they are copied.
                            this.elements = new SparseBuffer();
                            this.elements.addAll(afterSubList);
                            this.elements.addAll(pendingSubList);
                            this.elements.addAll(beforeSubList);
                        }
                    } else {
                        Logger.error("Unexpected negative startIndex or endIndex", new Object[0]);
                    }
                }
            }
            // Observers hear once per completed reply, not per chunk.
            notifyChanged();
        }
    }

    /** Position in the buffer where the range starting at the given id begins. */
    private int findStartIndex(String rangeStartId, boolean minIdInclusive) {
        // Ascending: index of the first element above the start, or equal to it if inclusive, or
        // the size if all are below; [a, c, e] gives 1 for c inclusive, 2 for c exclusive, 2 for
        // d. Descending: index of the last element above the start, or equal if inclusive; [e, c,
        // a] gives 1 for c inclusive, 0 for c exclusive, 1 for b.
        int i = 0;
        while (i < this.elements.size()) {
            int comparison = ((Entity) this.elements.get(i)).getId().compareTo(rangeStartId);
            if (comparison == 0) {
                if (this.descending) {
                    if (!minIdInclusive) {
                        i--;
                    }
                } else if (!minIdInclusive) {
                    i++;
                }
                break;
            }
            if ((this.descending && comparison > 0) || (!this.descending && comparison < 0)) {
                i++;
                continue;
            }
            int startIndex = Math.max(0, i);
            if (this.descending) {
                i = startIndex - 1;
            } else {
                i = startIndex;
            }
            break;
        }
        return i;
    }

    /** Position in the buffer where the range ending at the given id ends. */
    private int findEndIndex(String rangeEndId, boolean maxIdInclusive) {
        // Ascending: index of the last element below the end, or equal if inclusive, -1 if the
        // first is already above, the size if all are below; [a, c, e] gives 1 for c inclusive, 0
        // for c exclusive, 1 for d. Descending: index of the first element below the end, or equal
        // if inclusive; [e, c, a] gives 1 for c inclusive, 2 for c exclusive, 1 for d.
        int i = 0;
        while (i < this.elements.size()) {
            int comparison = ((Entity) this.elements.get(i)).getId().compareTo(rangeEndId);
            if (comparison == 0) {
                if (this.descending) {
                    if (!maxIdInclusive) {
                        i++;
                    }
                } else if (!maxIdInclusive) {
                    i--;
                }
                break;
            }
            if ((this.descending && comparison > 0) || (!this.descending && comparison < 0)) {
                i++;
                continue;
            }
            int endIndex = Math.max(0, i);
            if (this.descending) {
                i = endIndex;
            } else {
                i = endIndex - 1;
            }
            break;
        }
        return i;
    }

    public final void applyMetadata(JSONObject payload) {
        // A new reply starts: chunks of any earlier reply are dropped and the list is no longer
        // complete.
        this.pendingElements.clear();
        this.exhausted = false;
        // With a temporary error the range fields keep their old values and loading stops, so a
        // new request can be sent.
        String temporaryError = (String) payload.opt("temporaryError");
        if (!StringUtils.isNullOrEmpty(temporaryError)) {
            this.errorMessage = temporaryError;
            this.hasError = true;
            this.loading = false;
            notifyChanged();
            return;
        }
        this.estimatedTotal = payload.optInt("estimatedTotal");
        // An absent bound becomes an empty string, which applyChunk reads as the end of the data;
        // bounds are inclusive unless the payload says otherwise.
        this.minId = payload.optString("minId");
        this.maxId = payload.optString("maxId");
        this.minIdInclusive = payload.optBoolean("minIdInclusive", true);
        this.maxIdInclusive = payload.optBoolean("maxIdInclusive", true);
    }

    public final void applyChange(JSONObject msgBody) {
        JSONArray elementData = msgBody.optJSONArray("elements");
        // The element is built only to read its id; the JSON is then applied in place to the
        // buffered element with that id, and ids not buffered are ignored. Observers are notified
        // even when nothing matched.
        for (int k = 0; k < elementData.length(); k++) {
            JSONObject data = elementData.optJSONObject(k);
            T element = (T) ElementInstantiator.newInstance(this.elementClass);
            element.fromJson(data);
            Entity sparseElement = (Entity) this.elements.getByKey(element.getId());
            if (sparseElement != null) {
                sparseElement.fromJson(data);
            }
        }
        notifyChanged();
    }

    @Override
    public final int count() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.elements.size();
    }

    /**
     * With true the buffer is emptied first so the reply fills it from scratch; with false the
     * reply is merged into the existing elements.
     */
    public final void reload(boolean fetchElements) throws ObservableException {
        DependencyTracker.recordDependency(this);
        if (fetchElements) {
            this.elements.clear();
        }
        requestElements(null, null, null);
    }

    private void requestElements(String minId, String maxId, String max) throws ObservableException {
        DependencyTracker.recordDependency(this);
        // One request at a time and none while loading is disabled; otherwise the call does
        // nothing. loading stays set until a last chunk or a temporary error arrives.
        if (!isLoading() && this.loadEnabled) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("type", this.descriptor.type);
                payload.putOpt("id", this.descriptor.id);
                payload.putOpt("minId", minId);
                payload.putOpt("maxId", maxId);
                // putOpt leaves out null values, so reload sends only type and id.
                payload.putOpt("limit", max);
                ServiceLayerMessage msg = new ServiceLayerMessage("requestSparseElements", payload);
                this.loading = true;
                this.hasError = false;
                notifyChanged();
                this.requestSender.sendMessage(msg);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public final List<T> getRange(int offset, int limit) throws ObservableException {
        DependencyTracker.recordDependency(this);
        ArrayList<T> elements;
        // An empty buffer asks for the first limit elements and returns nothing for now; the data
        // shows up through a later version change.
        if (this.elements.isEmpty()) {
            requestElements(null, null, Integer.toString(limit));
            elements = new ArrayList<>();
        } else if (limit > this.elements.size()) {
            if (this.descending) {
                requestElements(null, ((Entity) this.elements.get(this.elements.size() - 1)).getId(), Integer.toString(limit - offset));
            } else {
                requestElements(((Entity) this.elements.get(this.elements.size() - 1)).getId(), null, Integer.toString(limit - offset));
            }
            elements = new ArrayList<>(this.elements.subList(Math.min(offset, this.elements.size()), this.elements.size()));
        } else {
            elements = new ArrayList<>(this.elements.subList(offset, limit));
        }
        return elements;
    }

    public final T getElement(String elementId) throws ObservableException {
        DependencyTracker.recordDependency(this);
        T element = (T) this.elements.getByKey(elementId);
        if (element == null) {
            // A missing element triggers a request for a range starting at its id with limit 1 and
            // returns an empty instance meanwhile.
            requestElements(elementId, null, new String("1"));
            return (T) ElementInstantiator.newInstance(this.elementClass);
        }
        return element;
    }

    /** Every change counts one version up before observers hear of it. */
    private void notifyChanged() {
        this.version++;
        this.listeners.notifyObservers();
    }

    @Override
    public final int getVersion() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return this.version;
    }

    @Override
    public final boolean hasMore() throws ObservableException {
        DependencyTracker.recordDependency(this);
        return !this.exhausted;
    }

    /** The id the next page starts after. */
    @Override
    public final String getToken() throws ObservableException {
        DependencyTracker.recordDependency(this);
        // maxId of the latest reply, empty if the service sent none.
        return this.maxId;
    }

    /** While disabled, no request goes to the service. */
    @Override
    public final void setLoadEnabled(boolean enabled) {
        this.loadEnabled = enabled;
    }

    @Override
    public final void addObserver(Observer listener) {
        this.listeners.addObserver(listener);
    }

    @Override
    public final void removeObserver(Observer listener) {
        this.listeners.removeObserver(listener);
    }

    @Override
    public final Object getByKey(String key) throws ObservableException {
        return getElement(key);
    }

    /** Element buffer keyed by element id. */
    private static final class SparseBuffer extends KeyIndex {
        /**
         * The byte argument is ignored.
         */
        SparseBuffer(byte b) {
            this();
        }

        public static String keyOf(Entity element) {
            return element.getId();
        }

        private SparseBuffer() {
        }

        @Override
        public final Object keyOf(Object element) {
            return keyOf((Entity) element);
        }
    }
}
