/*
 * Stand-in for the community host's QR code service (api.bbs.downloader.example/util/qrcode?text=...): a PNG of the
 * QR code that holds the text (drawn with zxing), as the app's share screens show it.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;

final class Qr {

    static StandIn.Resp png(StandIn.Req r) throws Exception {
        if (r.p("text").isEmpty()) return new StandIn.Resp(400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
        BitMatrix m = new QRCodeWriter().encode(r.p("text"), BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StandIn.bytes("image/png", out.toByteArray());
    }
}
