package com.miremex.engine;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class Utilities {
    private Utilities() {
    }

    /**
     * Puts a table, a list of rows that are lists of cells, on the clipboard as text: cells split
     * by tabs, rows by new lines, numbers with a decimal dot and without a trailing ".0".
     */
    public static void copyToClipboard(Object rows) {
        String text = ((List<?>) rows).stream()
                .map(row -> ((List<?>) row).stream().map(Utilities::cellText).collect(Collectors.joining("\t")))
                .collect(Collectors.joining("\n"));
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }

    private static String cellText(Object cell) {
        if (cell instanceof Double && !((Double) cell).isInfinite() && !((Double) cell).isNaN()) {
            return BigDecimal.valueOf((Double) cell).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(cell);
    }
}
