/*
 * Callbacks for an int progress value, and for the end of packing or unpacking with a success
 * flag.
 */
package com.lanlevio.file.share.whatsapp.whatssend.inter;

public interface PackUnpack_Lis {
    public void progressUpdate(int progress);
    public void onPackingComplete(boolean success);
    public void onUnpackingComplete(boolean success);
}
