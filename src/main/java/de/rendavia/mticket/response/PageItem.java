package de.rendavia.mticket.response;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

/**
 * One row of a page: icon, texts in columns with their formats, an optional value view of a
 * subclass, sub items beside the row, child rows below it, a red line above and an arrow below.
 * The row is built by createView(int); its view id is the row index, so a click tells the page
 * which item it was. Setters change the held values and refresh views that already exist on the
 * UI thread.
 */
public class PageItem implements View.OnClickListener {

    /** Rows are mirrored for right-to-left languages; read from the texts when an item is made. */
    static boolean RIGHT_TO_LEFT = false;

    private static int fontSize = 1;
    private static boolean fontSizeLoaded = false;
    private static final int[] BASE_TEXT_SIZES = {13, 16, 20};

    protected final TalnolorContext context;

    /** The texts, the first one the title, with one format each; the value text follows them. */
    String[] values;
    String[] formats;
    String[] separator;
    String subtitle;
    String displayText;
    String detailText;
    Vector extra;
    BitmapLoader[] images;
    BitmapLoader[] selectedImages;
    int[] imageModes;
    BitmapLoader icon;
    BitmapLoader rightIcon;
    int iconResId;
    int[] colors;
    int[] subColors;
    int textColor = ButtonMode.COLOR_TEXT;
    int backgroundColor;
    int backgroundRes;
    int imageBackgroundRes;

    Object value;
    String tag;
    String hint;
    String group;
    String style = "default";
    ActionItem command;

    boolean selectable = true;
    boolean visible = true;
    boolean enabled = true;
    boolean highlightable = true;
    boolean highlighted;
    boolean alternate;
    boolean compact;
    boolean header;
    boolean bold;
    boolean centered;
    boolean multiline;
    boolean linkable;
    boolean expanded;
    boolean arrowVisible;
    boolean redLineVisible;
    boolean alignLeft = true;
    boolean rowFirst = true;
    boolean fillWidth;
    int rowType;
    int textLines;
    int level;
    int priority;
    int displayMode;

    PageItem[] subItems;
    PageItem[] children;
    ActionItem[] subCommands;
    BaseScreenFragment subListener;
    ResponsePage owner;

    /** Views of the built row; null until createView(int) has run. */
    int viewId;
    String layoutName;
    LinearLayout layout;
    LinearLayout contentLayout;
    LinearLayout rowLayout;
    LinearLayout rowView;
    LinearLayout rowGroup;
    LinearLayout progressContainer;
    ImageView redLineView;
    ImageView arrowView;
    ImageView iconView;
    View valueView;
    View view;
    View progressView;
    View background;
    private final Vector<View> trackedViews = new Vector<View>();

    public PageItem(TalnolorContext context, BitmapLoader[] images, String[] values, String[] formats) {
        this.context = context;
        RIGHT_TO_LEFT = TalnolorTexts.isRtl();
        alignLeft = !RIGHT_TO_LEFT;
        this.images = images;
        this.values = values != null ? values : new String[] {""};
        if (this.values.length > 0 && this.values[0] == null) {
            this.values[0] = "";
        }
        this.formats = formats;
        if (!fontSizeLoaded) {
            fontSizeLoaded = true;
            String stored = RecordStoreCache.open(context, "Settings").getString("font");
            if (stored != null) {
                fontSize = Integer.parseInt(stored);
            }
        }
    }

    public PageItem(TalnolorContext context, String text) {
        this(context, null, new String[] {text}, null);
    }

    public PageItem(TalnolorContext context, String text, String subtitle) {
        this(context, text);
        this.subtitle = subtitle;
    }

    public PageItem(TalnolorContext context, String text, String subtitle, String format) {
        this(context, null, new String[] {text}, new String[] {format});
        this.subtitle = subtitle;
    }

    public PageItem(TalnolorContext context, BitmapLoader icon, String text) {
        this(context, text);
        this.icon = icon;
    }

    public PageItem(TalnolorContext context, BitmapLoader icon, String text, String subtitle) {
        this(context, icon, text);
        this.subtitle = subtitle;
    }

    public PageItem(TalnolorContext context, BitmapLoader icon, BitmapLoader rightIcon, String text) {
        this(context, icon, text);
        this.rightIcon = rightIcon;
    }

    // ------------------------------------------------------------
    // Font size, shared by all items
    // ------------------------------------------------------------

    /** 0 small, 1 medium, 2 large. */
    public static int getFontSize() {
        return fontSize;
    }

    /** Stores the size for the next start as well. */
    public static void setFontSize(TalnolorContext context, int size) {
        fontSize = Math.max(0, Math.min(BASE_TEXT_SIZES.length - 1, size));
        fontSizeLoaded = true;
        RecordStoreCache.open(context, "Settings").putString("font", String.valueOf(fontSize));
    }

    /** Text size in sp for the chosen font size. */
    public static int getBaseTextSize() {
        return BASE_TEXT_SIZES[fontSize];
    }

    // ------------------------------------------------------------
    // Building the row
    // ------------------------------------------------------------

    /** Builds the row with the given view id and keeps it as the item's layout. */
    public LinearLayout createLayout(int id) {
        layout = createView(id);
        return layout;
    }

    public LinearLayout createView(int id) {
        return buildLayout(id, false);
    }

    /**
     * A frozen row takes its pressed and selected look from the row it is part of.
     */
    public LinearLayout buildLayout(int id, boolean frozen) {
        contentLayout = null;
        viewId = id;
        rowLayout = new LinearLayout(context.getApp());
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setId(id);
        rowView = rowLayout;

        contentLayout = new LinearLayout(context.getApp());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(alignLeft ? Gravity.LEFT : Gravity.RIGHT);
        contentLayout.setId(id);
        if (frozen) {
            rowLayout.setDuplicateParentStateEnabled(true);
            contentLayout.setDuplicateParentStateEnabled(true);
        }

        arrowView = new ImageView(context.getApp());
        arrowView.setBackgroundResource(getArrowRes());
        arrowView.setVisibility(isArrowVisible() ? View.VISIBLE : View.GONE);
        redLineView = new ImageView(context.getApp());
        redLineView.setBackgroundResource(R.drawable.haf_linered);
        redLineView.setVisibility(isRedLineVisible() ? View.VISIBLE : View.GONE);

        layout = contentLayout;
        background = contentLayout;
        updateLayout();
        return contentLayout;
    }

    /**
     * Fills the row again from the held values. Does nothing before buildLayout, nor for a row a
     * subclass lays out itself without a row view (a search's waiting row).
     */
    protected void updateLayout() {
        if (contentLayout == null || rowLayout == null || rowView != rowLayout) {
            return;
        }
        contentLayout.removeAllViews();
        if (rowGroup != null && rowGroup != rowView) {
            rowGroup.removeAllViews();
        }
        rowLayout.removeAllViews();
        trackedViews.removeAllElements();
        rowLayout.setPadding(level * 20, 0, 0, 0);

        iconView = new ImageView(context.getApp());
        iconView.setPadding(2, 0, 2, 0);
        applyIcon();
        addToRow(iconView, false);
        for (int i = 0; images != null && i < images.length; i++) {
            BitmapLoader image = highlighted && selectedImages != null && i < selectedImages.length
                    && selectedImages[i] != null ? selectedImages[i] : images[i];
            if (image != null) {
                ImageView imageView = new ImageView(context.getApp());
                imageView.setImageBitmap(image.getBitmap());
                if (imageBackgroundRes != 0) {
                    imageView.setBackgroundResource(imageBackgroundRes);
                }
                addToRow(imageView, false);
            }
        }

        LinearLayout texts = new LinearLayout(context.getApp());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(centered ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        valueView = buildTexts();
        texts.addView(valueView);
        if (subtitle != null || extra != null) {
            String lines = subtitle != null ? subtitle : "";
            for (int i = 0; extra != null && i < extra.size(); i++) {
                lines += (lines.length() > 0 ? "\n" : "") + extra.elementAt(i);
            }
            TextView subView = ViewFactory.createTextView(context.getApp(), lines, null, !multiline,
                    subColors != null && subColors.length > 0 ? subColors[0] : textColor, 8);
            texts.addView(subView);
        }

        view = null;
        createView();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addToRow(texts, false);
            addToRow(view, true);
        } else {
            addToRow(texts, true);
            if (displayText != null) {
                // The value text takes the format and colour that follow the last text.
                int index = values.length;
                String format = formats != null && formats.length > index ? formats[index] : " R";
                int color = colors != null && colors.length > index ? colors[index] : textColor;
                addToRow(ViewFactory.createTextView(context.getApp(), displayText, format, !multiline, color, 10), false);
            }
        }

        progressContainer = new LinearLayout(context.getApp());
        progressContainer.setVisibility(View.GONE);
        if (progressView != null) {
            progressView = null;
            new ViewAttacher(this, true).run();
        }
        addToRow(progressContainer, false);
        addArrowToLayout();

        // Sub items sit beside the row, rowFirst decides the side. With fillWidth all share the
        // width evenly; otherwise sub items wrap and the row takes the rest.
        rowGroup = rowView;
        if (subItems != null) {
            LinearLayout subGroup = new LinearLayout(context.getApp());
            subGroup.setOrientation(LinearLayout.HORIZONTAL);
            subGroup.setBaselineAligned(false);
            int rowWidth = fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
            if (rowFirst) {
                subGroup.addView(rowView, new LinearLayout.LayoutParams(rowWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            for (int i = 0; i < subItems.length; i++) {
                subGroup.addView(subItems[i].createView(0), fillWidth
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            if (!rowFirst) {
                subGroup.addView(rowView, new LinearLayout.LayoutParams(rowWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            rowGroup = subGroup;
        }

        int width = isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.addView(redLineView, 0, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(rowGroup, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; children != null && i < children.length; i++) {
            contentLayout.addView(children[i].buildLayout(viewId, true), new LinearLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentLayout.addView(arrowView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateBackground();
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setActivated(alternate);
        contentLayout.setSelected(highlighted && highlightable);
    }

    /** Hook for subclasses that show a value view; they hand it over with setView. */
    protected void createView() {
    }

    /** Adds the arrow part at the end of the row; here the right icon, if there is one. */
    protected void addArrowToLayout() {
        if (rightIcon != null) {
            ImageView right = new ImageView(context.getApp());
            right.setImageBitmap(rightIcon.getBitmap());
            right.setPadding(2, 0, 2, 0);
            addToRow(right, false);
        }
    }

    private void addToRow(View child, boolean fill) {
        LinearLayout.LayoutParams params = fill
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        if (RIGHT_TO_LEFT) {
            rowLayout.addView(child, 0, params);
        } else {
            rowLayout.addView(child, params);
        }
    }

    /**
     * One text view per text, stacked, or side by side in row type 1. Each takes its format and
     * colour at the same index; the separator texts follow the last one.
     */
    private View buildTexts() {
        LinearLayout textLayout = new LinearLayout(context.getApp());
        textLayout.setOrientation(rowType == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int count = values.length + (separator != null ? separator.length : 0);
        for (int i = 0; i < count; i++) {
            String text = i < values.length ? values[i] : separator[i - values.length];
            String format = formats != null && formats.length > 0 ? formats[Math.min(i, formats.length - 1)] : null;
            int color = colors != null && colors.length > 0 ? colors[Math.min(i, colors.length - 1)] : textColor;
            TextView textView = ViewFactory.createTextView(context.getApp(), text == null ? "" : text, format,
                    !multiline, color, compact ? 9 : 10);
            if (bold || header || (i == 0 && ("TITLE".equals(style) || "HEADER".equals(style)))) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (textLines > 0) {
                textView.setMaxLines(textLines);
            }
            if (rowType == 1) {
                // a column's text stays on one line: one wider than its column (a header at the large font) gets smaller, down to 2/3
                textView.setMaxLines(1);
                int size = (int) textView.getTextSize();
                textView.setAutoSizeTextTypeUniformWithConfiguration(size * 2 / 3, size, 1, TypedValue.COMPLEX_UNIT_PX);
            }
            if (linkable) {
                // a linkable row (MessageDialog.linkify, TA_WEBVIEW) holds HTML: shown as such, its links taken
                textView.setText(Html.fromHtml(text == null ? "" : text));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // side by side, each text takes the width in the share of its format's (a time's "00:00"), so rows of the
            // same formats keep their columns one under the other
            textLayout.addView(textView, rowType == 1
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Math.max(1, textView.getMinimumWidth()))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return textLayout;
    }

    private void applyIcon() {
        if (icon != null) {
            iconView.setImageBitmap(icon.getBitmap());
            iconView.setVisibility(View.VISIBLE);
        } else if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /** Builds the views if they do not exist yet. */
    void initViews() {
        if (contentLayout == null) {
            createView(viewId);
        }
    }

    /** Lays the built row out again from the held values. */
    void refreshLayout() {
        updateLayout();
    }

    /** Writes texts, icon and state into the built views without building them again. */
    void refreshView() {
        updateValues();
        if (iconView != null) {
            applyIcon();
        }
        applyState();
    }

    void updateValues() {
        new ChildTextUpdater(this).run();
    }

    void updateIndicator() {
        new VisibilityRunnable(this).run();
    }

    void updateBackground() {
        if (background != null && getBackgroundRes() == 0 && backgroundColor != 0) {
            background.setBackgroundColor(backgroundColor);
        }
        new BackgroundRunnable(this).run();
    }

    /** Builds the sub items and child rows again. */
    void reloadAll() {
        for (int i = 0; subItems != null && i < subItems.length; i++) {
            subItems[i].refreshLayout();
        }
        for (int i = 0; children != null && i < children.length; i++) {
            children[i].refreshLayout();
        }
    }

    /** Refreshes the views of an item shown by a timer. */
    public void refresh() {
        post(new ReloadAllRunnable(this));
    }

    /** Runs a view update on the UI thread once the row is built; before that the build applies it. */
    void post(Runnable task) {
        if (layout != null || contentLayout != null) {
            context.getApp().runOnUiThread(task);
        }
    }

    /**
     * Connects the built row to its page: a row reports clicks and long clicks to the page unless
     * it is a header or tagged "no select", a selectable row also its focus, and it is disabled
     * while the page is busy.
     */
    public void bind(ResponsePage page) {
        owner = page;
        applyState();
        if (layout != null && subCommands != null) {
            new ClickBinder(this).run();
        }
    }

    private void applyState() {
        if (layout == null || owner == null) {
            return;
        }
        boolean canSelect = isSelectable() && enabled;
        boolean canClick = !header && !"no select".equals(tag) && enabled;
        layout.setClickable(canClick);
        layout.setFocusable(canSelect);
        if (canClick) {
            layout.setOnClickListener(owner);
            layout.setOnLongClickListener(owner);
        }
        if (canSelect) {
            layout.setOnFocusChangeListener(owner);
        }
        layout.setEnabled(enabled && !owner.isBusy());
    }

    /**
     * A click on a sub item row sends its command to the sub item listener; other clicks go to
     * the page.
     */
    @Override
    public void onClick(View clicked) {
        for (int i = 0; subItems != null && i < subItems.length; i++) {
            if (subItems[i].getLayout() == clicked && subCommands != null && i < subCommands.length
                    && subListener != null && subListener.getMenuListener() != null) {
                subListener.getMenuListener().onAction(subCommands[i], subListener);
                return;
            }
        }
        if (owner != null) {
            owner.onClick(clicked);
        }
    }

    /** Selects the item and returns its command, null if it has none. */
    public ActionItem activate(boolean focus) {
        setSelected(focus);
        return command;
    }

    /** Opens the picker of an input item; a plain item has none. */
    public void showPicker(boolean background) {
    }

    // ------------------------------------------------------------
    // Views and their state
    // ------------------------------------------------------------

    public LinearLayout getLayout() {
        return layout;
    }

    /** The row on screen, null before it is built. */
    public View getView() {
        return layout;
    }

    /** Makes the given layout the item's row, the one that is bound to the page and coloured. */
    void setContentView(LinearLayout root) {
        layout = root;
        background = root;
    }

    /** Item shown in place of the list while this one is selected; plain items have none. */
    PageItem getDetailItem() {
        return null;
    }

    /** Hands over the value view that the row shows after its texts. */
    public void setView(View view) {
        this.view = view;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /** Views whose selected state follows the highlight, beside the row itself. */
    void addTrackedView(View tracked) {
        trackedViews.addElement(tracked);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (highlightable) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (layout != null) {
                        layout.setSelected(PageItem.this.highlighted);
                    }
                    for (int i = 0; i < trackedViews.size(); i++) {
                        trackedViews.elementAt(i).setSelected(PageItem.this.highlighted);
                    }
                }
            });
        }
    }

    public void setHighlightable(boolean highlightable) {
        this.highlightable = highlightable;
    }

    public void setSelected(boolean selected) {
        setHighlighted(selected);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        post(new VisibilityUpdater(this));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        post(new ReloadRunnable(this));
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Headers and items tagged "no select" are never selectable. */
    public boolean isSelectable() {
        return selectable && !header && !"no select".equals(tag);
    }

    public void setProgressVisible(boolean progress) {
        if (progressContainer != null) {
            post(new ViewAttacher(this, progress));
        }
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
        post(new VisibilityRunnable(this));
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    int getArrowRes() {
        return R.drawable.haf_arrow_group;
    }

    /** Whether a red line is drawn above the row. */
    public void setSeparator(boolean line) {
        redLineVisible = line;
        post(new ListRedrawTask(this));
    }

    boolean isRedLineVisible() {
        return redLineVisible;
    }

    /** Texts shown after the last text. */
    public void setSeparator(String[] separator) {
        this.separator = separator;
    }

    public String[] getSeparator() {
        return separator;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        post(new FullReloadTask(this));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public boolean isCompact() {
        return compact;
    }

    /** Compact rows take the width of their content, others the full width. */
    public boolean isFullWidth() {
        return !compact;
    }

    public boolean isLeftAligned() {
        return alignLeft;
    }

    /** Whether the page may be left while this item is shown; an item may refuse while it works. */
    public boolean canDismiss() {
        return true;
    }

    /** Items that refresh on the page timer. */
    public boolean isTimed() {
        return false;
    }

    // ------------------------------------------------------------
    // Texts
    // ------------------------------------------------------------

    public String getText() {
        return values[0];
    }

    public void setText(String text) {
        // a new array: an item made from this one's texts (getValues) keeps them
        values = values.clone();
        values[0] = text != null ? text : "";
        post(new TextUpdater(this));
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
        post(new ChildTextUpdater(this));
    }

    /** The value text, shown after the texts unless a subclass shows its own value view. */
    public void setDisplayText(String text) {
        displayText = text;
        post(new ListRedrawTask(this));
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        post(new ListRedrawTask(this));
    }

    /** Text with HTML line breaks that describes the item in full, shown apart from the row. */
    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /** Several subtitle lines. */
    public void setSubtitles(String[] lines) {
        String text = "";
        for (int i = 0; i < lines.length; i++) {
            text += (i > 0 ? "\n" : "") + lines[i];
        }
        setSubtitle(text);
    }

    /** Extra lines shown below the subtitle. */
    public void setExtra(Vector lines) {
        this.extra = lines;
    }

    /** One format per text: up to two flag characters, then a text that sets the minimum width. */
    public void setFormats(String[] formats) {
        this.formats = formats;
        post(new ReloadTask(this));
    }

    public String[] getFormats() {
        return formats;
    }

    /** Width the texts need, in pixels, at the current font size. */
    public int getRequiredWidth() {
        Paint paint = new Paint();
        paint.setTextSize(getBaseTextSize() * context.getContext().getResources().getDisplayMetrics().scaledDensity);
        int width = 0;
        for (int i = 0; i < values.length; i++) {
            String format = formats != null && formats.length > 0 ? formats[Math.min(i, formats.length - 1)] : null;
            String template = format != null && format.length() > 2 ? format.substring(2) : "";
            String text = values[i] != null ? values[i] : "";
            width += 4 + (int) Math.max(paint.measureText(text), paint.measureText(template));
        }
        return width;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        post(new ReloadTask(this));
    }

    public void setSubTextColors(int[] colors) {
        this.subColors = colors;
        post(new ListRedrawTask(this));
    }

    public void setForeground(int color) {
        textColor = color;
    }

    int getTextColor() {
        return colors != null && colors.length > 0 ? colors[0] : textColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setTextLines(int lines) {
        this.textLines = lines;
    }

    public void setLinkable(boolean linkable) {
        this.linkable = linkable;
    }

    /** Indentation step. */
    public void setLevel(int level) {
        this.level = level;
    }

    /** Row type 1 puts the texts side by side as columns. */
    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    // ------------------------------------------------------------
    // Images
    // ------------------------------------------------------------

    public void setIcon(BitmapLoader icon) {
        this.icon = icon;
        post(new ReloadRunnable(this));
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        post(new ReloadRunnable(this));
    }

    public void setRightIcon(BitmapLoader rightIcon) {
        this.rightIcon = rightIcon;
        post(new ListRedrawTask(this));
    }

    /** Images before the texts, the ones shown while highlighted, and one mode per image. */
    public void setImages(BitmapLoader[] images, BitmapLoader[] selectedImages, int[] modes) {
        this.images = images;
        this.selectedImages = selectedImages;
        this.imageModes = modes;
        post(new ListRedrawTask(this));
    }

    public void setImageBackgroundRes(int res) {
        imageBackgroundRes = res;
        post(new ListRedrawTask(this));
    }

    // ------------------------------------------------------------
    // Background and style
    // ------------------------------------------------------------

    public void setBackgroundRes(int res) {
        backgroundRes = res;
        post(new BackgroundRunnable(this));
    }

    /** The background set, else the drawable named like the style, else 0. */
    public int getBackgroundRes() {
        if (backgroundRes != 0) {
            return backgroundRes;
        }
        return context.getContext().getResources().getIdentifier(style, "drawable", context.getContext().getPackageName());
    }

    public void setBackground(int color) {
        backgroundColor = color;
        post(new ListRedrawTask(this));
    }

    public void setStyle(String style) {
        this.style = style != null ? style : "default";
        post(new ListRedrawTask(this));
    }

    public String getStyle() {
        return style;
    }

    /** Takes the given style only while the item still has the default one. */
    public void applyStyle(String style) {
        if ("default".equals(this.style)) {
            setStyle(style);
        }
    }

    /** Sets the style; alternate rows are drawn activated, so a striped background can differ. */
    public void applyStyle(String style, boolean alternate) {
        this.alternate = alternate;
        setStyle(style);
    }

    // ------------------------------------------------------------
    // Identity, value and commands
    // ------------------------------------------------------------

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHint() {
        return hint;
    }

    /** Name of the layout variant. */
    public void setLayout(String layoutName) {
        this.layoutName = layoutName;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setCommand(ActionItem command) {
        this.command = command;
    }

    /** Sub items without commands stand under the row, as its child rows. */
    public void setSubItems(PageItem[] subItems) {
        this.children = subItems;
        post(new ItemsRedrawTask(this));
    }

    /**
     * Sub items whose clicks send the command at the same index to the listener's menu listener.
     */
    public void setSubItems(PageItem[] subItems, ActionItem[] commands, boolean fillWidth, BaseScreenFragment listener) {
        this.subItems = subItems;
        this.subCommands = commands;
        this.fillWidth = fillWidth;
        this.subListener = listener;
        post(new ItemsRedrawTask(this));
        post(new ClickBinder(this));
    }

    /** Rows stacked below this one. */
    public void setChildren(PageItem[] children) {
        this.children = children;
        post(new ItemsRedrawTask(this));
    }
}
