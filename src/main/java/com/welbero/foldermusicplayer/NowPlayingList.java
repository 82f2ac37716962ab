package com.welbero.foldermusicplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Class to create now playing list related UI and functions
 */
class NowPlayingList
{
    /**
     * Reference to main application class
     */
    private final ApplicationMain app;

    /**
     * List to hold now playing content
     */
    private final RecyclerView recyclerView;

    /**
     * Currently selected item
     */
    private int selectedPosition;

    /**
     * ItemTouchHelper that is used to reorder & remove items in list
     */
    private final ItemTouchHelper touchHelper;

    /**
     * Drawable to represent drag icon
     */
    private Drawable reorderIcon = null;

    /**
     * Initialize call
     *
     * @param main ApplicationMain class(this)
     */
    NowPlayingList(ApplicationMain main)
    {
        // The reorder icon is loaded after the adapter is set, but rows are built only after
        // layout, so createItem sees the loaded icon.
        app = main;

        // get now playing list from main activity
        recyclerView = app.activity.findViewById(R.id.navigation_list);
        // set size to not change
        recyclerView.setHasFixedSize(true);
        // set layout manager (places items in the list)
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // set adapter (manages item creation, reuse and data binding)
        recyclerView.setAdapter(new NowPlayingAdapter());

        // set touch handler to List to enable reordering and removing items
        touchHelper = new ItemTouchHelper(new DragSwipeCallback());
        // Dragging and swiping are handled entirely by DragSwipeCallback once the helper is
        // attached.
        touchHelper.attachToRecyclerView(recyclerView);

        // get theme information from main activity and set needed resources
        switch (app.getSharedPreferences("save", Context.MODE_PRIVATE).getString("theme", "dark"))
        {
            // The theme mapping matches the file browser; an unknown theme leaves reorderIcon
            // null.
            case "dark":
                reorderIcon = ContextCompat.getDrawable(app, R.drawable.reorder_light);
                break;
            case "light":
                reorderIcon = ContextCompat.getDrawable(app, R.drawable.reorder_dark);
                break;
        }
    }

    /**
     * Clear now playing, stop playback and clear database
     */
    void clearPlaylist()
    {
        // reset current song index to first element
        app.player.currentIndex = 0;
        // clear now playing list
        app.nowPlaying.clear();
        // stop playback and clean up
        app.player.stop();

        // if database is open
        if (app.database != null)
        {
            // clear database
            app.database.recreateTable();
        }
        // refresh now playing list
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets highlighted position in now playing list
     *
     * @param position position of item in list
     */
    void setSelectedPosition(int position)
    {
        // return selected item to normal
        NowPlayingAdapter.ItemViewHolder oldItem = (NowPlayingAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        // oldItem can be null because of scrolling
        if (oldItem != null)
        {
            oldItem.checkedText.setChecked(false);
        }
        // set new selected item
        NowPlayingAdapter.ItemViewHolder newItem = (NowPlayingAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // Either row can be off screen and therefore absent. Such a row gets its checked state
        // later from bindItem, which compares against player.currentIndex.
        if (newItem != null)
        {
            newItem.checkedText.setChecked(true);
        }

        // set new selected position
        selectedPosition = position;
    }

    /**
     * Scrolls the now playing list to a song
     *
     * @param position position of item in list
     */
    void scrollToSong(int position)
    {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Add a file to now playing list
     *
     * @param file song file to add to list
     */
    void addFile(File file)
    {
        app.nowPlaying.add(file);
        // A full refresh rebinds every row, which also re-applies the checked state.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Add files to now playing list
     *
     * @param files list of song files to add
     */
    void addFiles(List<File> files)
    {
        // The files are appended after the existing entries, so currentIndex still points at the
        // same song.
        app.nowPlaying.addAll(files);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shuffle now playing list
     */
    void shuffle()
    {
        // shuffle list
        Collections.shuffle(app.nowPlaying);
        // After shuffling, a different song sits at currentIndex, so that index is selected again
        // to keep the player and the list in step.
        app.player.selectSong(app.player.currentIndex, false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replace now playing list with a single file
     *
     * @param file song file to replace list with
     */
    void replaceWithFile(File file)
    {
        // remove all elements from list
        app.nowPlaying.clear();
        // add new file
        app.nowPlaying.add(file);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replace now playing list with another
     *
     * @param files list of song files to replace list with
     */
    void replaceWithFiles(List<File> files)
    {
        // The given list object itself becomes nowPlaying. collectFiles returns a new ArrayList,
        // so later swaps and removals work on it.
        app.nowPlaying = files;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Helper class for NowPlayingList
     * Adapter that is used to handle list items in NowPlayingList
     */
    private class NowPlayingAdapter extends RecyclerView.Adapter
    {
        /**
         * ViewHolder class that represents a view in the list
         */
        class ItemViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * The whole item view is the CheckedTextView from list_item
             */
            final CheckedTextView checkedText;

            /**
             * @param itemView view that holds a list item
             */
            ItemViewHolder(View itemView)
            {
                super(itemView);

                // get reference to the checkedTextView to change its values.
                checkedText = (CheckedTextView) itemView;
            }
        }

        /**
         * Get total size of now playing list
         *
         * @return size of now playing list
         */
        @Override
        public int getItemCount()
        {
            return app.nowPlaying.size();
        }

        /**
         * Create a list item
         *
         * @param parent   reference to now playing lists parent
         * @param viewType view type of now playing list
         * @return new ViewHolder object
         */
        public NowPlayingAdapter.ItemViewHolder createItem(ViewGroup parent, int viewType)
        {
            // initialize a new view to represent list items
            View itemView = LayoutInflater.from(app.activity).inflate(R.layout.list_item, parent, false);

            // get attributes
            Resources.Theme theme = app.activity.getTheme();

            // set background as state list drawable
            StateListDrawable bg = new StateListDrawable();
            // State changes fade in over 200 ms.
            bg.setEnterFadeDuration(200);
            // value for accent color(checked state)
            TypedValue accent = new TypedValue();
            theme.resolveAttribute(R.attr.colorAccent, accent, true);
            // value for control highlight color(pressed state)
            TypedValue highlight = new TypedValue();
            theme.resolveAttribute(R.attr.colorControlHighlight, highlight, true);
            // value for item background color(default state)
            TypedValue normal = new TypedValue();
            theme.resolveAttribute(R.attr.item_background, normal, true);
            // StateListDrawable uses the first state that matches, so checked wins over pressed.
            // The empty state set matches everything and must stay last.
            bg.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(accent.data));
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlight.data));
            bg.addState(new int[]{}, new ColorDrawable(normal.data));
            itemView.setBackground(bg);

            // set reorder drawables as compound drawable
            ((CheckedTextView) itemView).setCompoundDrawablesWithIntrinsicBounds(null, null, reorderIcon, null);

            return new ItemViewHolder(itemView);
        }

        /**
         * Called by RecyclerView to display data for list item at specified position
         *
         * @param holder   ViewHolder to bind it's content
         * @param position position of item in list
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Bind item contents for creating and recycling list items
         *
         * @param holder   ItemViewHolder
         * @param position item position
         */
        public void bindItem(final ItemViewHolder holder, int position)
        {
            // get needed data
            File file = app.nowPlaying.get(position);

            // set file name as text
            holder.checkedText.setText(file.getName());

            // check if selected item is changed and set checked item
            if (app.player.currentIndex == position)
            {
                // check selected
                holder.checkedText.setChecked(true);
                // Keeps selectedPosition in step with the row that is bound as current, so
                // setSelectedPosition clears the right row later.
                selectedPosition = holder.getAdapterPosition();
            }
            else
            {
                // uncheck unselected
                holder.checkedText.setChecked(false);
            }

            // set click listener to play selected item
            holder.checkedText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read when the click happens, not the value captured at bind
                    // time, because moves and removals shift rows without rebinding them. Clicking
                    // the current, prepared song toggles play and pause; any other row selects and
                    // plays that song.
                    if (app.player.prepared && holder.getAdapterPosition() == app.player.currentIndex)
                    {
                        if (app.player.isPlaying())
                        {
                            app.player.beforePause();
                            app.player.pause();
                        }
                        else
                        {
                            app.player.start();
                        }
                    }
                    else
                    {
                        app.player.selectSong(holder.getAdapterPosition(), true);
                    }
                }
            });

            // handle if drag icon is touched
            holder.checkedText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // if a drag action started on drag-icon, start drag sequence
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Only a press in the rightmost square, as wide as the row is tall, starts
                        // a drag; this is where the end-side reorder icon sits. Example: a row
                        // 1080 wide and 144 tall reacts to x > 936.
                        if (event.getX() > (view.getWidth() - view.getHeight()))
                        {
                            touchHelper.startDrag(holder);
                        }
                    }
                    // Returning false lets the normal click handling still see the event.
                    return false;
                }
            });
        }

        /**
         * Called by RecyclerView to create a list item
         *
         * @param viewType ItemViewHolder type(no multi type lists)
         * @param parent   parent of the ItemViewHolder
         * @return ItemViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createItem(parent, viewType);
        }

        /**
         * Move item in list
         *
         * @param fromItem index of old position
         * @param toItem   index of new position
         * @return if item is moved successfully
         */
        boolean moveItem(int fromItem, int toItem)
        {
            // Each swap moves the item one slot, so the loops amount to a remove and insert.
            // Example: moving 2 to 5 swaps (2,3), (3,4) and (4,5). When the target is the current
            // song, the index is moved to fromItem, which matches the single-slot steps a drag
            // reports.
            notifyItemMoved(fromItem, toItem);
            // update playlist index
            if (fromItem == app.player.currentIndex)
            {
                // if moving currently playing item
                app.player.currentIndex = toItem;
                selectedPosition = toItem;
            }
            else if (toItem == app.player.currentIndex)
            {
                // if moving an item onto the position of the currently playing item
                app.player.currentIndex = fromItem;
                selectedPosition = fromItem;
            }
            // move items
            if (fromItem < toItem)
            {
                for (int i = fromItem; i < toItem; i++)
                {
                    Collections.swap(app.nowPlaying, i, i + 1);
                }
            }
            else
            {
                for (int i = fromItem; i > toItem; i--)
                {
                    Collections.swap(app.nowPlaying, i, i - 1);
                }
            }

            // Always returning true tells ItemTouchHelper the move happened, so the drag
            // continues.
            return true;
        }

        /**
         * Delete items when swiped
         *
         * @param position index of item to remove
         */
        void removeItem(int position)
        {
            // remove item from list view
            notifyItemRemoved(position);
            // remove item from array
            app.nowPlaying.remove(position);

            // update playlist index
            if (app.player.currentIndex == position)
            {
                // if removing currently playing item
                app.player.selectSong(app.player.currentIndex, false);
            }
            else if (position < app.player.currentIndex)
            {
                // if removing item before the currently playing item
                app.player.currentIndex--;
                // The index is kept on the same song after an earlier item is removed. Example:
                // current 4, removing 1 gives 3.
                selectedPosition--;
            }

            // if no more items, stop and clean up
            if (app.nowPlaying.isEmpty())
            {
                // An empty list stops playback and empties the saved table so nothing is restored.
                app.player.stop();
                if (app.database != null)
                {
                    app.database.recreateTable();
                }
            }
        }
    }

    /**
     * Helper class for NowPlayingList
     * Callback to handle touch events
     */
    private class DragSwipeCallback extends ItemTouchHelper.Callback
    {
        // disable long press drag, dragging only starts when touching the drag icon

        @Override
        public boolean isLongPressDragEnabled()
        {
            // Long-press dragging is off; a drag starts only from the icon touch in bindItem.
            return false;
        }

        /**
         * swipe is enabled
         *
         * @return true, always(swipe is always enabled when callback set)
         */
        @Override
        public boolean isItemViewSwipeEnabled()
        {
            // Swiping is always enabled, and a swipe removes the item through removeItem.
            return true;
        }

        /**
         * what direction to be enabled on move/swipe
         *
         * @param recyclerView recyclerview that item belongs to
         * @param viewHolder   viewHolder of item to be moved/swiped
         * @return returns element move value for allowed directions
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // enable up/down drag and start/end swipe
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        /**
         * handle movement of elements in the list(drag)
         *
         * @param recyclerView recyclerview that item belongs to
         * @param fromHolder   old viewHolder of item to be moved
         * @param toHolder     new viewHolder to where item is moved
         * @return returns true if item is moved
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder)
        {
            // The positions are read from the holders at the time of the move.
            return ((NowPlayingAdapter) recyclerView.getAdapter()).moveItem(fromHolder.getAdapterPosition(), toHolder.getAdapterPosition());
        }

        /**
         * handle swipe on elements in the list
         *
         * @param viewHolder viewHolder of item to be swiped
         * @param direction  the direction that view is swiped
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
            ((NowPlayingAdapter) recyclerView.getAdapter()).removeItem(viewHolder.getAdapterPosition());
        }
    }
}
