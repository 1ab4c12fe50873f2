package oracle.spatial.network.lod;

/**
 * A priority queue implemented using binary heap. Class allows searching for
 * existing elements in the priority queue and modifying their values.
 */
class IdentifiableBinaryHeap extends BinaryHeap implements IdentifiablePriorityQueue
{
    /**
     * Maps element ID to its wrapper for constant-time lookup. Each wrapper's index must match its
     * heap slot.
     */
    private LongHashMap idToElementMap;

    /**
     * Creates a new IdentifiableBinaryHeap with the default heap size.
     */
    public IdentifiableBinaryHeap() throws LODNetworkException
    {
        this(10000);
    }

    /**
     * Creates a new IdentifiableBinaryHeap with the given heap size.
     * 
     * @param heapSize
     *            The backing heap size
     */
    public IdentifiableBinaryHeap(int heapSize)
    {
        super(heapSize);

        // Capacity is twice heapSize at load factor 0.5. Example: 10000 gives 20000.
        idToElementMap = new LongHashMap(
                (int)Math.ceil((heapSize) / 0.5),
                0.5F);
    }

    /**
     * Returns the value of the element with the given ID in the heap, or null
     * if no such element exists.
     * 
     * @param elementId
     *            The element ID to find in the heap
     * @return The value associated with 'elementId' or null if there is no
     *         such value.
     */
    public Identifiable getElement(long elementId)
    {
        Element foundElement = (Element)idToElementMap.get(elementId);
        if (foundElement != null)
            return foundElement.value;
        else
            return null;
    }

    public void insert(Comparable inserted)
    {
        Element newElement = new Element((Identifiable)inserted);
        super.insert(newElement);
        // The ID is registered only after the heap insert, so the lookup always sees the wrapper
        // that is stored in the heap.
        idToElementMap.put(newElement.getId(), newElement);
    }

    /**
     * Finds the element with the ID of the new data in the heap and replaces
     * it with the new data. If the ID does not exist in the heap, null is
     * returned. The replaced element is then moved up the heap if needed.
     * 
     * @param elementId
     *            Not used; the ID of 'newElement' is looked up
     * @param newElement
     *            The new data for this element.
     * @return The old value associated with the ID or null if there was no
     *         value associated with it.
     */
    public Identifiable replaceElement(long elementId, Identifiable newElement)
    {
        Element elementToReplace = (Element)idToElementMap.get(newElement.getId());
        if (elementToReplace == null)
            return null;
        Element wrappedNewElement = new Element(newElement);
        int elementIndex = elementToReplace.index;
        wrappedNewElement.index = elementIndex;
        // The new wrapper takes the old slot and map entry, so the old wrapper is no longer
        // reachable.
        heap[elementIndex] = wrappedNewElement;
        idToElementMap.put(wrappedNewElement.getId(), wrappedNewElement);
        // The element is only moved up, so the new value must compare no greater than the value it
        // replaces.
        percolateUp(elementIndex, wrappedNewElement);

        return elementToReplace.value;
    }

    protected void setElementAtIndex(int index, Comparable element)
    {
        // Every heap write through here refreshes the wrapper's index, which findElementIndex and
        // replaceElement depend on.
        heap[index] = element;
        ((Element)heap[index]).index = index;
    }


    public int findElementIndex(Identifiable element)
    {
        // Returns 0 for a null element, an empty heap or an unknown ID.
        if (element == null)
            return 0;

        if (isEmpty())
            return 0;

        Element foundElement = (Element)idToElementMap.get(element.getId());
        if (foundElement != null)
            return foundElement.index;
        else
            return 0;
    }


    public Identifiable deleteElementAt(int index)
    {
        Identifiable toBeDeleted = null;
        Element toBeDeletedElement = (Element)super.deleteElementAt(index);
        if (toBeDeletedElement != null)
        {
            toBeDeleted = toBeDeletedElement.value;
            // The map entry is dropped so getElement no longer finds the deleted value.
            idToElementMap.remove(toBeDeleted.getId());
        }
        return toBeDeleted;
    }


    /**
     * Wrapper for heap elements.
     */
    static class Element implements Comparable
    {
        Identifiable value;
        int index;


        Element(Identifiable value)
        {
            this.value = value;
        }
        
        public long getId()
        {
            return value.getId();
        }

        public int compareTo(Object other)
        {
            // Heap order is the order of the wrapped values.
            return value.compareTo(((Element)other).value);
        }
    }
}
