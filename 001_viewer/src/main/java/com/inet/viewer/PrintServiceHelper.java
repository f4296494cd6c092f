/*
 * Re-applies a printer job's current print service to that same job, and opens the job's print
 * dialog if the service is refused.
 */
package com.inet.viewer;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

public final class PrintServiceHelper {
    static void resetPrintService(PrinterJob job) {
        PrintService service = job.getPrintService();

        try {
            job.setPrintService(service);
        } catch (PrinterException e) {
            job.printDialog();
        }

    }
}
