/*
 * Reads tokens through the inherited Loader. On operation 5 it decodes a flag word and strings
 * into ReportOptions and hands them to the ReportScrollPane through startRender.
 */
package com.inet.viewer;

import java.util.ArrayList;

public final class ResultTokenLoader extends Loader {

    ReportScrollPane resultHandler;

    public ResultTokenLoader(ReportScrollPane result) {
        resultHandler = result;
    }

    public final void loadTokens() {
        readTokens();
    }

    protected final boolean load(final int operation) {
        switch (operation) {
            case 5:
                ReportOptions options = new ReportOptions();
                // Each bit sets one option: flag 9 (1+8) turns on fitToWidth and showToolbar and
                // leaves the rest false.
                int flag = readInt();
                options.fitToWidth = (flag & 1) > 0;
                options.fitToHeight = (flag & 2) > 0;
                options.autoScale = (flag & 4) > 0;
                options.showToolbar = (flag & 8) > 0;
                options.printable = (flag & 16) > 0;
                options.readOnly= (flag & 32) > 0;

                // A count comes before the item strings, and the title and path follow them in
                // that order.
                int count = readInt();
                options.items = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    options.items.add(readString());
                }
                options.title = readString();
                options.path = readString();
                
                resultHandler.startRender(options);

                return false;
            default:
                return true;
        }
    }
}
