/*
 * Validates a licence file. parseLicence finds the file on disk or the classpath and parses it as
 * XML into a LicenseInfo. It rejects the file when its validate-code attribute differs from the
 * MD5.getMD5ofStr result for the concatenated element and content text. checkLicence then requires
 * the English product name to be shuffle and the current time to fall between the start and end
 * dates. Each rejection is a LicenceException with an error code.
 */
package com.obmerex.shuffle.licence;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.LicenceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Licence解析工具类. <br/>
 * 负责解析Licence文件为{@link LicenseInfo} 对象.
 */
public class LicenceUtils {

    /**
     * 校验Licence文件合法性. <br/>
     * 主要校验内容:
     * <ol>
     * <li>Licence文件能否解析成功.</li>
     * <li>Licence文件是否被篡改.</li>
     * <li>Licence是否过期(在有效时间之外).</li>
     * </ol>
     *
     * @throws LicenceException Licence验证不通过时抛出异常
     */
    public static void checkLicence() throws LicenceException {
        LicenseInfo licenseInfo = parseLicence();
        // 判断是否为规则引擎的license
        String productNameEn = licenseInfo.getProductNameEn();
        // equalsIgnoreCase also returns false for a missing name, so a licence without
        // product_name_en-us is rejected as well.
        if (!"shuffle".equalsIgnoreCase(productNameEn)) {
            throw new LicenceException("SF60000", "请使用规则引擎的Licence文件");
        }
        Date now = Calendar.getInstance().getTime();
        try {
            // yyyy-MM-dd yields midnight at the start of each day, so the licence counts as
            // expired from the first moment after midnight of its end day.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = df.parse(licenseInfo.getLicenseStartTime());
            Date endDate = df.parse(licenseInfo.getLicenseEndTime());
            if (now.before(startDate)) {
                throw new LicenceException("SF60003", "许可证不在有效范围内，请更新许可证");
            } else if (now.after(endDate)) {
                throw new LicenceException("SF60004", "许可证已到期，请更新许可证");
            }
        } catch (ParseException e) {
            // A date that does not match yyyy-MM-dd is reported as an invalid file, not as an
            // expiry.
            throw new LicenceException("SF60000", "Licence文件不合法");
        }
    }

    /**
     * 解析Licence文件成{@link LicenseInfo} 对象. <br/>
     * 文件路径读取优先级: 当前用户目录 > classPath
     *
     * @return Licence信息对象
     * @throws LicenceException Licence文件验证不通过或无法读取时抛出异常
     */
    private static LicenseInfo parseLicence() throws LicenceException {
        String licenseFileName = PropertiesLoader.getInstance().getProperty("licenceFile");
        if (licenseFileName == null) {
            licenseFileName = "shuffleLicence.lic";
        }
        InputStream licenceIn = null;
        try {
            // 尝试从多个路径获取资源文件流
            licenceIn = getPathAsInputStream(licenseFileName);
            if (licenceIn == null) {
                throw new LicenceException("SF60001", "Licence文件" + licenseFileName + "不存在");
            }
            return parseLicence(licenceIn);
        } finally {
            // Runs on every exit, including when parsing throws, and closeQuietly does nothing for
            // a null stream.
            IOUtils.closeQuietly(licenceIn);
        }
    }

    /**
     * 从多个地方(文件路径,classpath)以资源流的方式获取资源
     *
     * @param paramSourcePath 配置文件源
     * @return 对应的资源流，找不到时为null
     */
    private static InputStream getPathAsInputStream(String paramSourcePath) {
        InputStream fin = null;
        try {
            // A relative name resolves against the process working directory, and any error is
            // swallowed so the classpath lookups below are still tried.
            File f = new File(paramSourcePath);
            if (f.exists()) {
                fin = new FileInputStream(f);
            }
        } catch (Throwable e) {
        }

        if (null == fin) {
            try {
                // The context class loader is searched second and the system class loader third,
                // each only if the earlier lookup found nothing.
                fin = Thread.currentThread().getContextClassLoader().getResourceAsStream(paramSourcePath);
            } catch (Throwable e) {

            }
        }
        if (null == fin) {
            try {
                fin = ClassLoader.getSystemResourceAsStream(paramSourcePath);
            } catch (Throwable e) {

            }
        }
        return fin;
    }

    /**
     * 将{@link InputStream} 转化成{@link LicenseInfo} 对象.
     *
     * @param licenceIn 读取Licence文件的流
     * @return Licence信息对象
     * @throws LicenceException Licence文件验证不通过或无法读取时抛出异常
     */
    private static LicenseInfo parseLicence(InputStream licenceIn) throws LicenceException {
        Document doc = null;
        try {
            // 初始化DocumentBuilderFactory，并生成DocumentBuilder实例
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            // 禁止加载外部实体
            dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // These features and settings stop the parser from fetching external entities,
            // external DTDs and XInclude documents while reading the licence.
            dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dfactory.setXIncludeAware(false);
            dfactory.setExpandEntityReferences(false);
            DocumentBuilder dbuilder = dfactory.newDocumentBuilder();
            // 以dbuilder的方法从输入流中读取内容信息，生成Document对象
            doc = dbuilder.parse(licenceIn);
        } catch (Exception e) {
            throw new LicenceException("SF60000", "Licence文件不合法");
        }
        LicenseInfo result = new LicenseInfo();
        StringBuilder content = new StringBuilder();
        NodeList nodes = doc.getElementsByTagName("license");
        // Only the first license element is read: its validate-code is the expected digest and its
        // build-time is copied as is. The build-time is not part of the digested text.
        Node node = nodes.item(0);
        Node validateCodeNode = node.getAttributes().getNamedItem("validate-code");
        String validateCode = validateCodeNode.getTextContent();
        Node buildTimeNode = node.getAttributes().getNamedItem("build-time");
        result.setBuildTime(buildTimeNode.getTextContent());

        // 节点没有属性时沿用上一次取到的属性
        Node childNode = buildTimeNode;
        // childNode starts as the build-time attribute and changes only when an element has
        // attributes, so an element with none reuses the key of the last attribute seen.
        nodes = doc.getElementsByTagName("element");
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            for (int j = 0; j < node.getAttributes().getLength(); j++) {
                // After this loop childNode is the element's last attribute, and its value is the
                // key used below.
                childNode = node.getAttributes().item(j);
                if (childNode.getNodeName().equals("name")) {
                    content.append(childNode.getNodeValue());
                }
            }
            // For each element in document order, the digested text gets its name attribute value
            // followed by its text. Content nodes are appended after all element nodes.
            content.append(node.getTextContent());
            if (childNode.getNodeValue().startsWith("expend_info")) {
                String temp = node.getTextContent();
                int index = temp.indexOf(':');
                // Splits at the first colon, so "region:east" stores key region with value east; a
                // colon at the start or end, or no colon, stores nothing.
                if (index > 0 && index < temp.length() - 1) {
                    result.putExpendInfo(temp.substring(0, index), temp.substring(index + 1));
                }
            } else {
                result.putBasicInfo(childNode.getNodeValue(), node.getTextContent());
            }
        }
        nodes = doc.getElementsByTagName("content");
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            for (int j = 0; j < node.getAttributes().getLength(); j++) {
                childNode = node.getAttributes().item(j);
                if (childNode.getNodeName().compareTo("name") == 0) {
                    content.append(childNode.getNodeValue());
                }
            }
            content.append(node.getTextContent());
            // Content entries go to the extended map under their last attribute value, with no
            // colon splitting.
            result.putExpendInfo(childNode.getNodeValue(), node.getTextContent());
        }

        String newValidateCode = new MD5().getMD5ofStr(content.toString());
        // Any difference between the recomputed string and the stored validate-code rejects the
        // whole file.
        if (!validateCode.equals(newValidateCode)) {
            throw new LicenceException("SF60000", "Licence文件不合法");
        }
        return result;
    }
}
