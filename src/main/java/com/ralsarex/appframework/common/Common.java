/*
 * Provides shared helpers: reading text values from XML files on the classpath, raising
 * exceptions, and invoking a bean method by name through reflection. getProperty walks a
 * slash-separated path down from the parsed document. It gets that document from getDocument,
 * which parses each file once and keeps the result, null for a missing file, in a map guarded by
 * the instance lock.
 */
package com.ralsarex.appframework.common;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 公共方法: 配置读取, 业务异常, Bean反射调用
 */
public class Common
{
    private static final Common instance = new Common();

    /** 已读取的XML配置文件, 文件不存在时为null */
    private final Map<String, Document> documents = new HashMap<String, Document>();

    public static Common getInstance()
    {
        return instance;
    }

    /**
     * 取classpath上XML文件中路径(自根元素起, 以/分隔)所指节点的文本, 文件或节点不存在时返回默认值
     */
    public String getProperty(String file, String path, String defaultValue) throws Exception
    {
        // The walk starts at the Document node itself, so the first segment must name the root
        // element; for example "Config/SubSysCode" matches <Config> and then its child
        // <SubSysCode>.
        Node node = getDocument(file);
        for (String name : path.split("/"))
        {
            Node child = node == null ? null : node.getFirstChild();
            // Only element children with exactly that name match. Text and comment nodes are
            // skipped, and when names repeat the first matching sibling wins.
            while (child != null && !(child instanceof Element && name.equals(child.getNodeName())))
            {
                child = child.getNextSibling();
            }
            node = child;
        }
        // Once any segment fails to match, node stays null for the rest of the loop and the
        // default is returned.
        return node == null ? defaultValue : node.getTextContent().trim();
    }

    private synchronized Document getDocument(String file) throws Exception
    {
        // The test is containsKey rather than a null check, so a file found missing is remembered
        // as null and not looked up again.
        if (!documents.containsKey(file))
        {
            Document document = null;
            try (InputStream in = Common.class.getClassLoader().getResourceAsStream(file))
            {
                if (in != null)
                {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                }
            }
            documents.put(file, document);
        }
        return documents.get(file);
    }

    /**
     * 抛出异常, 业务异常写成 @CODE:info
     */
    public void error(String message) throws Exception
    {
        throw new Exception(message);
    }

    /**
     * 反射调用Bean的公共方法, Bean抛出的异常作为原因保留
     */
    public Object callBean(Object bean, String methodName, Object[] params, Class<?>[] types) throws Exception
    {
        // getMethod finds only public methods, inherited ones included, whose parameter types
        // equal types exactly.
        Method method = bean.getClass().getMethod(methodName, types);
        return method.invoke(bean, params);
    }
}
