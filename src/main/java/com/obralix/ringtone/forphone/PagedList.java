package com.obralix.ringtone.forphone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayList that also hands out its items in pages of Logger.pageSize, tracking the next
 * page in currentPage.
 */
public class PagedList<E> extends ArrayList<E> {
    private int pageSize;
    private int currentPage;
    private int maxPage;

    public PagedList(List<E> collection) {
        // The page size is copied once here, so later changes to Logger.pageSize do not
        // affect this list.
        this.pageSize = Logger.pageSize;
        // -1 means maxPage is not yet computed, and getMaxPage fills it in on demand.
        this.maxPage = -1;
        this.currentPage = 0;
        if (collection != null) {
            this.addAll(collection);
            // Integer division: 25 items with a page size of 10 give maxPage 2. With paging off
            // there are no pages, and maxPage stays 0.
            this.maxPage = this.hasPaging() ? this.size() / this.getPageSize() : 0;
        }
        Logger.logDebug("maxPage: " + this.maxPage);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // maxPage is recomputed after every bulk add. The method reports true even when the
        // collection is empty.
        super.addAll(collection);
        this.maxPage = this.hasPaging() ? this.size() / this.getPageSize() : 0;
        return true;
    }

    public int getMaxPage() {
        if (this.maxPage == -1) {
            this.maxPage = this.hasPaging() ? this.size() / this.getPageSize() : 0;
        }
        return this.maxPage;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * True while items remain past the pages handed out, the trailing partial page included
     * (25 items in pages of 10 give three pages). Always false with paging off.
     */
    public boolean hasNext() {
        return this.hasPaging() && this.currentPage * this.pageSize < this.size();
    }

    /**
     * A page size of zero or less turns paging off.
     */
    public boolean hasPaging() {
        return this.pageSize > 0;
    }

    /**
     * Returns the slice for currentPage and then advances it. Once past the last page it returns
     * an empty list.
     */
    public List<E> loadNextPage() {
        if (!this.hasPaging()) {
            // With paging off, every element is returned as a new list, so changes to the result
            // leave this list untouched.
            return new ArrayList<E>(this);
        }
        if (this.currentPage <= this.getMaxPage()) {
            int from = this.currentPage * this.pageSize;
            int to = (this.currentPage + 1) * this.pageSize;
            if (to > this.size()) {
                to = this.size() - 1;
            }
            Logger.logDebug("load Next from: " + from + " to: " + to);
            ++this.currentPage;
            int last = to;
            if (last == this.currentPage * this.pageSize) {
                --last;
            }
            ArrayList<E> list = new ArrayList<E>();
            while (from <= last) {
                list.add(this.get(from));
                ++from;
            }
            return list;
        }
        return new ArrayList<E>();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return super.subList(fromIndex, toIndex);
    }
}
