package oracle.spatial.network.lod;

/****** Binary heap implimation of Priority Queue ***************/

class BinaryHeap implements PriorityQueue {
        /**** Constants and Data Members ***********/

        protected static final int DEFAULT_CAPACITY = 10000;
        /**
         * One-based min-heap. Slot 0 is never used, the children of slot i are 2i and 2i+1, and
         * its parent is i/2, which is why the constructor allocates an extra slot.
         */
        protected Comparable[]      heap = null;
        protected int               size;

        /******** Constructors *****************************************/

        /**
         * Constructor.
         *
         * @exception LODNetworkException if an error occurs.
         */
        public BinaryHeap () throws LODNetworkException {
                this (DEFAULT_CAPACITY);
        }

        /**
         * Constructor.
         *
         * @param capacity - number of items capacity
         */
        public BinaryHeap (int capacity) {
                // Non-positive capacities fall back to the default instead of failing.
                if (capacity < 1) {
                        capacity = DEFAULT_CAPACITY;
                }
                this.size   = 0;
                this.heap   = new Comparable[capacity + 1];
        }

        /**
         * Returns the capacity of the heap.
         */
        protected int getCapacity () {
                // Counts the unused slot 0, so it is one more than the items that fit before
                // expanding: BinaryHeap(10) reports 11.
                return (heap.length);
        }

        /**** Public PriorityQueue Methods  **********/

        /**
         *  Inserts an object into the priority queue.
         */
        public void insert (Comparable item) {

                // resize table if needed
                if (isFull()) {
                        expand();
                }

                // Size is bumped first so the new item lands in the first free slot, which is size
                // itself.
                this.size++;
                setElementAtIndex (this.size, item);

                // bubble item up to its proper location in the heap:
                percolateUp (this.size, item);
        }

        /**
         * Removes and returns the minimum item from the priority queue.
         */

        public Comparable deleteMin () {
                return deleteElementAt (1);
        }
        /**
        * Returns true if the queue is empty; false, otherwise.
        */
        public boolean isEmpty () {
                return (this.size == 0);
        }
        /*** Protected PriorityQueue Support Methods  ***/

        /**
         * Sets the heap[nIndex] element to item.
         *
         * @param nIndex
         * @param aItem
         */
        protected void setElementAtIndex (int nIndex, Comparable aItem) {
                heap[nIndex] = aItem;
        }
        /**
         * Moves item up to its proper location in the heap.
         *
         * @param nIndex - index of start (child) item.
         */
        protected void percolateUp (int nIndex) {
                percolateUp (nIndex, heap[nIndex]);
        }
        /**
         * Moves item up to its proper location in the heap.
         *
         * @param nIndex - index of start (child) item.
         */
        protected void percolateUp (int nIndex, Comparable aItem) {

                // Hole insertion: larger parents are shifted down and the item is written once at
                // the end. The strict comparison stops at an equal parent, so among ties the
                // earlier items stay higher.
                int nStart = nIndex;
                int nParent = nIndex / 2; // integer division

                while ((nIndex > 1)
                   &&  (aItem.compareTo(heap[nIndex/2]) < 0)) {

                        setElementAtIndex (nIndex, heap[nParent]);
                        nIndex  = nIndex / 2;
                        nParent = nParent / 2;
                }

                setElementAtIndex (nIndex, aItem);
        }

        /**
         * Moves item down to its proper location in the heap.
         *
         * @param nIndex - index of start (parent) item.
         */
        private void percolateDown (int nIndex) {

                int nChild;
                int nStart = nIndex;
                // Same hole technique going downward. The right child is taken only when strictly
                // smaller.
                Comparable item = this.heap[nIndex];

                while ((nChild = 2 * nIndex) <= this.size) {

                        // if there are two children, take smaller of two:
                        if ((nChild < this.size)
                           && (this.heap[nChild + 1].compareTo(this.heap[nChild]) < 0))
                                ++nChild;

                        if (this.heap[nChild].compareTo(item) < 0) {
                                this.setElementAtIndex (nIndex, this.heap[nChild]);
                                nIndex = nChild;
                        } else
                                break;
                } // end while

                setElementAtIndex (nIndex, item);
        }

        // clears the queue for reuse:
        public void clear () {
                // Only the count is reset. Old references stay in the array until overwritten.
                this.size = 0;
        }

        /**
         * Check if the heap is full.
         */
        private boolean isFull () {
                return (size == heap.length - 1);
        }

        /**
         * Returns the size of the heap.
         */
        public int size() {
                return (size);
        }

        /**
         * Returns the minimum item in the heap.
         */
        public Comparable findMin() {
                return (isEmpty() ? null : heap[1]);
        }

        /**
         * Remove the element(s) at the given index.
         *
         * @param nIndex - index to remove at.
         */
        protected Comparable deleteElementAt (int nIndex) {

                // Indices outside 1..size return null and leave the heap unchanged.
                if ((this.isEmpty())
                   || (nIndex <= 0)
                   | (nIndex > this.size))
                     return (null);

                Comparable item = this.heap[nIndex];

                // The last item fills the hole and sinks from there. The vacated tail slot is
                // cleared so the heap no longer holds the removed reference.
                this.setElementAtIndex (nIndex, this.heap[this.size]);
                this.heap[this.size] = null;
                --this.size;
                if (this.size > 0)
                        this.percolateDown (nIndex);

                return (item);
        }

        /**
         * Expand the heap size
         */
        private void expand() {

                // Doubles the array including slot 0: 10 items fit in 11 slots, then 22 slots hold
                // 21. Only slots 1..size are copied.
                Comparable[] aNewHeap = new Comparable[this.heap.length * 2];
                System.arraycopy (this.heap, 1, aNewHeap, 1, this.size);
                this.heap = aNewHeap;
        }

        /******* Diagnostics ********************/

        public String toString () {
                StringBuffer s = new StringBuffer();
                s.append ("Binary Heap:\n");
                for (int n = 1; n <= size(); n++) {
                        s.append ("  [" + n + "]: " +  heap[n]);
                }
                s.append ("\n");
                return (s.toString());
        }

        /**** Diagnostics ********************/

        /**
         * Validate the heap
         */
        protected boolean validate () {
                // Diagnostic only. No heap operation calls it.
                if (isEmpty()) return (true);
                final int kLength = size();
                int nParent;
                for (nParent = 1;
                   (nParent <= (kLength / 2))  &&  (nParent * 2 + 1 <= kLength);
                   ++nParent) {
                        if (( heap[nParent].compareTo(heap[nParent * 2]) > 0 )
                           ||
                           (heap[nParent].compareTo(heap[nParent * 2 + 1]) > 0 )) {
                             return (false);
                        }
                }
                return (true);
        }
}

/**************** Binary Heap ************************/
