/*
 * Callback handed a FileScan_Re scan result together with a PartScanner_Act instance.
 */
package com.lanlevio.file.share.whatsapp.whatssend.inter;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.service.PartScanner_Act;

public interface File_ScanListener {
    void onFileScanned(FileScan_Re result, PartScanner_Act scanner);
}
