/*
 * Single no-argument callback that the list adapters implement to redraw when a preview is ready.
 */
package com.lanlevio.file.share.whatsapp.whatssend.inter;

public interface PreviewGeneration_Lis {
    public void previewGenerated();
}
