/*
 * Fills two-column rows, a title and a points value, from two parallel lists, and reuses row views
 * through a holder kept in the view tag. The backgrounds depend on the row's position so the list
 * looks like one table. A single row gets the default pair; otherwise the first row gets the top
 * pair, the last row gets the bottom pair and any other row gets the middle pair. The first row
 * can also be centred and bold. The supplied touch listener is set on every row, recycled or new,
 * and each row's padding is saved before its background changes and put back afterwards.
 */
package fr.braratec.beatthegrid.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.widgets.StandardTextView;

import java.util.LinkedList;

public class GridAdapter extends ArrayAdapter<String>
{
    /**
     * Caches the two text views of a row so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        StandardTextView tvTitle;
        StandardTextView tvPoints;
    }

    /**
     * The row count comes from titles, which is passed to the superclass, and points is read at
     * the same positions, so points needs at least as many entries as titles.
     */
    private final LinkedList<String>    titles;
    private final LinkedList<String>    points;
    /**
     * When true, row 0 is centred and bold; this applies only when there are two or more rows.
     */
    private final boolean               boldFirst;
    private       Context               context;
    /**
     * Set on every row so touches on list rows reach the caller's gesture handling.
     */
    private       View.OnTouchListener  touch;

    // Drawables
    private int mBackgroundDefaultLeft;
    private int mBackgroundDefaultRight;
    private int mBackgroundTopLeft;
    private int mBackgroundTopRight;
    private int mBackgroundBottomLeft;
    private int mBackgroundBottomRight;
    private int mBackgroundMiddleLeft;
    private int mBackgroundMiddleRight;

    GridAdapter(Context context, LinkedList<String> titles, LinkedList<String> points, boolean boldFirst, View.OnTouchListener touch)
    {
        // The resource id -1 is never used because getView inflates its own row layout; passing
        // titles makes the count equal titles.size().
        super(context, -1, titles);

        this.context    = context;
        this.titles     = titles;
        this.points     = points;
        this.boldFirst  = boldFirst;
        this.touch      = touch;

        mBackgroundDefaultLeft      = R.drawable.array_background_default_left;
        mBackgroundDefaultRight     = R.drawable.array_background_default_right;
        mBackgroundTopLeft          = R.drawable.array_background_top_left;
        mBackgroundTopRight         = R.drawable.array_background_top_right;
        mBackgroundBottomLeft       = R.drawable.array_background_bottom_left;
        mBackgroundBottomRight      = R.drawable.array_background_bottom_right;
        mBackgroundMiddleLeft       = R.drawable.array_background_middle_left;
        mBackgroundMiddleRight      = R.drawable.array_background_middle_right;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder viewHolder;
        StandardTextView tvTitle;
        StandardTextView tvPoints;

        if (convertView != null)
        {
            // A recycled row already holds its ViewHolder in the tag set below, so its text views
            // are reused as they are.
            viewHolder = (ViewHolder) convertView.getTag();
            tvTitle  = viewHolder.tvTitle;
            tvPoints = viewHolder.tvPoints;
        }
        else
        {
            View  rowView;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView  = inflater.inflate(R.layout.dialog_help_points_row, parent, false);

            viewHolder         = new ViewHolder();
            viewHolder.tvTitle = tvTitle = rowView.findViewById(R.id.textView_points_title);
            viewHolder.tvPoints= tvPoints= rowView.findViewById(R.id.textView_points_value);

            // Stores the holder so the convertView branch can recover the text views later.
            rowView.setTag(viewHolder);
            convertView = rowView;
        }

        convertView.setOnClickListener(null);
        // Set on every bind, so a row keeps the listener whether it is new or recycled.
        convertView.setOnTouchListener(touch);

        tvTitle.setText (titles.get(position));
        tvPoints.setText(points.get(position));

        // Adapt background depending on position
        LinearLayout.LayoutParams ltitle  = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        LinearLayout.LayoutParams lpoints = (LinearLayout.LayoutParams) tvPoints.getLayoutParams();

        // Padding is read before setBackgroundResource because Android applies a background
        // drawable's own padding to the view, which would otherwise replace the layout's padding.
        int lpl, lpr, lpt, lpb, ppl, ppr, ppt, ppb;

        lpl = tvTitle .getPaddingLeft();
        lpr = tvTitle .getPaddingRight();
        lpt = tvTitle .getPaddingTop();
        lpb = tvTitle .getPaddingBottom();

        ppl = tvPoints.getPaddingLeft();
        ppr = tvPoints.getPaddingRight();
        ppt = tvPoints.getPaddingTop();
        ppb = tvPoints.getPaddingBottom();

        // A one-row list uses the default pair, and the first-row bold styling is never applied in
        // this case.
        if(titles.size() == 1)
        {
            tvTitle .setBackgroundResource(mBackgroundDefaultLeft);
            tvPoints.setBackgroundResource(mBackgroundDefaultRight);
        }
        else
        {
            // With three titles, positions 0, 1 and 2 get the top, middle and bottom pairs; with
            // two titles there is no middle row.
            if(position == 0)
            {
                tvTitle .setBackgroundResource(mBackgroundTopLeft);
                tvPoints.setBackgroundResource(mBackgroundTopRight);

                if(boldFirst)
                {
                    tvTitle .setGravity(Gravity.CENTER);
                    tvPoints.setGravity(Gravity.CENTER);

                    tvTitle .setTypeface(tvTitle .getTypeface(), Typeface.BOLD);
                    tvPoints.setTypeface(tvPoints.getTypeface(), Typeface.BOLD);
                }
            }
            else if (position == titles.size()-1)
            {
                // A recycled header row may carry centring and bold, so last and middle rows reset
                // gravity and typeface every time.
                tvTitle .setBackgroundResource(mBackgroundBottomLeft);
                tvPoints.setBackgroundResource(mBackgroundBottomRight);

                tvTitle .setGravity(Gravity.LEFT  | Gravity.CENTER_VERTICAL);
                tvPoints.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // Typeface.create(..., NORMAL) builds a non-bold face from the current one;
                // setTypeface with NORMAL alone would keep a bold base face bold.
                tvTitle .setTypeface(Typeface.create(tvTitle .getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                tvPoints.setTypeface(Typeface.create(tvPoints.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }
            else
            {
                tvTitle .setBackgroundResource(mBackgroundMiddleLeft);
                tvPoints.setBackgroundResource(mBackgroundMiddleRight);

                tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tvPoints.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                tvTitle .setTypeface(Typeface.create(tvTitle .getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                tvPoints.setTypeface(Typeface.create(tvPoints.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }
        }

        tvTitle.setLayoutParams(ltitle);
        tvPoints.setLayoutParams(lpoints);

        // Reset paddings
        tvTitle.setPadding (lpl, lpt, lpr, lpb);
        // Restores the padding saved before the backgrounds replaced it.
        tvPoints.setPadding(ppl, ppt, ppr, ppb);

        return convertView;
    }
}
