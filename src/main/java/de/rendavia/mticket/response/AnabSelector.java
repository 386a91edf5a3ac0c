package de.rendavia.mticket.response;

/**
 * Product selector. The selection is a mask with one character per product, '1' for chosen and
 * '0' for left out, as requests carry it. Picking a product row switches it; "done" reports true
 * and back reports false to the listener (which shows its screen again), each with the reference
 * given at construction.
 * Product names are the texts PROD_0, PROD_1, ...
 */
public class AnabSelector extends ResponsePage implements ActionListener {
    private final int reference;
    private final BooleanIntListener listener;
    private final PageItem doneItem;
    private String mask = "";

    public AnabSelector(TalnolorContext context, BaseScreenFragment parent, int reference,
                        BooleanIntListener listener, boolean unused) {
        super(context);
        this.reference = reference;
        this.listener = listener;
        this.doneItem = new PageItem(context, TalnolorTexts.getText("CMD_OK"));
        doneItem.setTag("done");
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);
        showProducts();
    }

    /**
     * Names of the chosen products, or the "all products" text when none is left out.
     */
    public static String getProductsText(TalnolorContext context, JourneyRequest request) {
        return summarize(request.getProducts());
    }

    private static String summarize(String mask) {
        if (mask == null || mask.length() == 0) {
            return "";
        }
        if (mask.indexOf('0') == -1) {
            return TalnolorTexts.getText("AB_AN_ALL_PRODUCTS");
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '1') {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(TalnolorTexts.getText("PROD_" + i));
            }
        }
        return text.toString();
    }

    public void setText(String text) {
        mask = text == null ? "" : text;
        showProducts();
    }

    public void setVerbText(String text) {
        setText(text);
    }

    /**
     * Inserts a mask, or part of one, at the given position.
     */
    public void setEntry(int position, String text) {
        setText(mask.substring(0, position) + text + mask.substring(position));
    }

    public void insertVerb(int position, String text) {
        setEntry(position, text);
    }

    public String getValue() {
        return mask;
    }

    public String getVerbString() {
        return mask;
    }

    public String getParam() {
        return mask;
    }

    public String getVerbSummary() {
        return mask;
    }

    @Override
    public String toString() {
        return summarize(mask);
    }

    private void showProducts() {
        PageItem[] items = new PageItem[mask.length() + 1];
        for (int i = 0; i < mask.length(); i++) {
            items[i] = new PageItem(talnolorContext, (mask.charAt(i) == '1' ? "\u2713 " : "") + TalnolorTexts.getText("PROD_" + i));
            items[i].setTag("" + i);
        }
        items[mask.length()] = doneItem;
        showItems(items);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        if (action == backCommand) {
            listener.onResult(false, reference);
        } else if (action == okCommand && getSelectedItem() == doneItem) {
            listener.onResult(true, reference);
        } else if (action == okCommand && getSelectedItem() != null) {
            int i = Integer.parseInt(getSelectedItem().getTag());
            char[] chars = mask.toCharArray();
            chars[i] = chars[i] == '1' ? '0' : '1';
            setText(new String(chars));
        }
    }
}
