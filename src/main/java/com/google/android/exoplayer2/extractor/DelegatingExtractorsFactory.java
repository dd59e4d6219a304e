/*
 * Acts as a factory for both progressive and HLS extraction without building extractors itself,
 * forwarding every call to library code and keeping no state.
 */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class DelegatingExtractorsFactory
    implements ExtractorsFactory, HlsExtractorFactory {

  /**
   * Both are built by the same constructor, which ignores its argument, so they behave
   * identically.
   */
  public static final DelegatingExtractorsFactory c = new DelegatingExtractorsFactory(0);
  public static final DelegatingExtractorsFactory d = new DelegatingExtractorsFactory(1);

  // The variant number is accepted but not used.
  public DelegatingExtractorsFactory(int variant) {}

  @Override
  public Extractor[] createExtractors() {
    // The library's empty factory returns a zero-length array, so progressive sources get no
    // extractors.
    return ExtractorsFactory.EMPTY.createExtractors();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default ignores the URI and headers and calls the no-argument method above, so
    // this result is empty too.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public HlsMediaChunkExtractor createExtractor(
      Uri uri,
      Format format,
      List<Format> muxedCaptionFormats,
      TimestampAdjuster timestampAdjuster,
      Map<String, List<String>> responseHeaders,
      ExtractorInput sniffingExtractorInput,
      PlayerId playerId)
      throws IOException {
    // Arguments pass through unchanged, and any IOException from the delegate propagates to the
    // caller.
    return MediaParserHlsMediaChunkExtractor.FACTORY.createExtractor(
        uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders, sniffingExtractorInput, playerId);
  }


}
