// Stand-in for Flutter's StandardMessageCodec: only its instance is named; values pass unencoded.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
