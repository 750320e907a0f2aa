/*
 * Turns the wrapped adapter's flat list of tiles into rows, so the RecyclerView sees one item per
 * packed row while the wrapped adapter still makes and binds every tile. pack() runs once, in the
 * constructor, and fills rows. getItemCount counts those rows and getActualItemCount counts the
 * tiles. On bind, a row's LinearLayout is refilled with one vertical column per recorded column,
 * and each tile is wrapped in a SpanFrame that fixes its height.
 */
package com.pellafen.Assymetric;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs the wrapped adapter's tiles into rows of the view's columns. A row is as high as its first
 * tile's row span; tiles fill it column by column, stacked where they are shorter than the row.
 * The wrapped adapter makes and binds each tile.
 */
public class AsymmetricRecyclerViewAdapter<T extends AsymmetricItem>
        extends RecyclerView.Adapter<AsymmetricViewHolder<RecyclerView.ViewHolder>>
        implements AGVBaseAdapter<RecyclerView.ViewHolder> {

    private final AsymmetricView view;
    private final AGVRecyclerViewAdapter<RecyclerView.ViewHolder> wrapped;
    private final PoolObjectFactory<LinearLayout> layouts;
    /** Each row: its columns, each column the positions of its tiles, top to bottom. */
    private final List<List<List<Integer>>> rows = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView view,
                                         AGVRecyclerViewAdapter<? extends RecyclerView.ViewHolder> wrapped) {
        this.view = view;
        this.wrapped = (AGVRecyclerViewAdapter<RecyclerView.ViewHolder>) wrapped;
        this.layouts = new LinearLayoutPoolObjectFactory(context);
        pack();
    }

    /**
     * Packs greedily. With 3 columns and tiles A (2×2) then B, C, D (1×1): A opens a row 2 high
     * and fills 2 columns alone. B and C stack in the third column. D then opens a new row 1 high.
     */
    private void pack() {
        int columns = view.getNumColumns();
        int position = 0;
        while (position < getActualItemCount()) {
            int height = getItem(position).getRowSpan();
            List<List<Integer>> row = new ArrayList<>();
            int usedColumns = 0;
            while (position < getActualItemCount() && usedColumns < columns) {
                // A tile wider than the columns left is clamped here. The clamp stands only in a
                // row's first column, where it becomes the full width.
                int span = Math.min(getItem(position).getColumnSpan(), columns - usedColumns);
                // A tile taller than the row closes the row, as does a tile too wide for the
                // columns left after the first. Either tile starts the next row.
                if (getItem(position).getRowSpan() > height || (usedColumns > 0 && span < getItem(position).getColumnSpan())) {
                    break;
                }
                List<Integer> column = new ArrayList<>();
                int left = height;
                // Stacks the following tiles while they fit the height left and clamp to the same
                // width, so every tile in a column has one span.
                while (position < getActualItemCount() && getItem(position).getRowSpan() <= left
                        && Math.min(getItem(position).getColumnSpan(), columns - usedColumns) == span) {
                    column.add(position);
                    left -= getItem(position).getRowSpan();
                    position++;
                }
                row.add(column);
                usedColumns += span;
            }
            rows.add(row);
        }
    }

    @Override
    public int getActualItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row holder is the same horizontal LinearLayout, rebuilt on each bind, so one type
        // serves all rows. The wrapped adapter also receives type 0 for each tile.
        return 0;
    }

    @Override
    public AsymmetricItem getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public AsymmetricViewHolder<RecyclerView.ViewHolder> onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = layouts.createObject();
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AsymmetricViewHolder<>(row);
    }

    @Override
    public void onBindViewHolder(AsymmetricViewHolder<RecyclerView.ViewHolder> holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // A recycled row still holds its previous tiles, so they are dropped first.
        row.removeAllViews();
        int spacing = view.getRequestedHorizontalSpacing();
        int columns = view.getNumColumns();
        for (List<Integer> tiles : rows.get(position)) {
            LinearLayout column = layouts.createObject();
            column.setOrientation(LinearLayout.VERTICAL);
            // Read from the column's first tile. Clamping to the column count gives the same width
            // that pack() gave that tile.
            int span = Math.min(getItem(tiles.get(0)).getColumnSpan(), columns);
            // Zero width with weight span shares the row among columns in proportion to their
            // spans, after the margins are taken out.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, span);
            // Spacing goes only between columns and between stacked tiles, never at the outer
            // edges.
            lp.leftMargin = row.getChildCount() > 0 ? spacing : 0;
            row.addView(column, lp);
            for (int tile : tiles) {
                AsymmetricViewHolder<RecyclerView.ViewHolder> cell =
                        onCreateAsymmetricViewHolder(tile, column, getItemViewType(tile));
                onBindAsymmetricViewHolder(cell, column, tile);
                // With equal column widths, two stacked one-row tiles plus the gap between them
                // are exactly as high as one two-row tile. This holds because SpanFrame also
                // counts the gaps inside a span.
                SpanFrame frame = new SpanFrame(column.getContext(), span, getItem(tile).getRowSpan(), spacing);
                frame.addView(cell.itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp.topMargin = column.getChildCount() > 0 ? spacing : 0;
                column.addView(frame, flp);
            }
        }
    }

    @Override
    public AsymmetricViewHolder<RecyclerView.ViewHolder> onCreateAsymmetricViewHolder(int position, ViewGroup parent, int viewType) {
        return new AsymmetricViewHolder<>(wrapped.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindAsymmetricViewHolder(AsymmetricViewHolder<RecyclerView.ViewHolder> holder, ViewGroup parent, int position) {
        wrapped.onBindViewHolder(holder.wrappedViewHolder, position);
    }

    /** A tile's frame, as high as its row span of square cells at its width. */
    private static class SpanFrame extends FrameLayout {
        private final int columnSpan;
        private final int rowSpan;
        private final int spacing;

        SpanFrame(Context context, int columnSpan, int rowSpan, int spacing) {
            super(context);
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
            this.spacing = spacing;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows width so cells stay square: width 310, spacing 10 and 2 columns give
            // a cell of (310 - 10) / 2 = 150, and 2 rows give 150 × 2 + 10 = 310.
            int cell = (width - spacing * (columnSpan - 1)) / columnSpan;
            int height = cell * rowSpan + spacing * (rowSpan - 1);
            // Both specs are forced to EXACTLY and the parent's height limit is ignored, so the
            // column's WRAP_CONTENT takes this height.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
