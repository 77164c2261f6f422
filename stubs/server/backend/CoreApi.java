/*
 * Backend replacement (see Backend): the paths every part shares: the server code lookup, the
 * "currency" forwarder and the images that the stored rows name.
 */
package backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class CoreApi {
    static void register(final Backend b) {
        // the server code typed in SelectServiceActivity
        b.route("public/index.php/api/android/load", r -> {
            JSONObject server = b.find("servers", "bm", r.param("bm"));
            if (server == null) return Backend.status0("服务器代码不存在");
            return Backend.status1(new JSONObject().put("name", server.getString("name")).put("xzqy", server.getString("xzqy")));
        });
        // forwards to the path in its "url" parameter
        b.route("public/index.php/api/android/currency", r -> {
            r.path = r.param("url");
            return b.dispatch(r);
        });
        // SMS codes: a random code per phone, logged (it stands in for the SMS gateway)
        b.route("api/common/v1/captcha/valid", r -> {
            if (!b.checkCode(r.param("phone"), r.param("captcha"))) return Backend.fail("验证码错误");
            return Backend.success("验证成功");
        });
        b.route("api/common/v1/captcha/", r -> {
            String phone = r.path.substring("api/common/v1/captcha/".length());
            String code = String.format("%06d", b.random.nextInt(1000000));
            b.codes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + " (" + r.param("type") + "): " + code);
            return Backend.success("发送成功");
        });
        // uploads: kept and served back under the URL answered
        b.route("api/common/v1/upload", r -> {
            byte[] file = r.files.get("upfile");
            if (file == null) return Backend.fail("没有上传文件");
            return Backend.success(b.saveUpload(file, "upfile.png"));
        });
        // a plain picture for each image a stored row names
        b.route("images/", r -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((r.path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }
}
