package com.pelletia.ucom.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Wraps one file path. document holds the document last created or read.
 */
public class Dom4jUtil {

	// DOM4J文档对象 
    private Document document=null; 
    //XML文件路径 
    private String filePath; 
     
    public Dom4jUtil(String filePath){ 
            this.filePath=filePath; 
    } 
     
    /**
	* <p> createXMLFile </p>
	* <p> 方法功能说明: 创建 XML 文档 </p>
	* @param rootName 根节点名称
	* @throws IOException
	 */
    public void createXMLFile(String rootName) throws IOException { 
            // Does nothing when the file already exists, so existing content is never overwritten.
            if(!fileExist()) { 
                    document =  DocumentHelper.createDocument(); 
                    // "".endsWith(x) is true only for an empty x, so this rejects null and blank
                    // names.
                    if(rootName==null ||"".endsWith(rootName.trim())) {
                            throw new IllegalArgumentException("根节点的名称不能为空null或''"); 
                    } 
                    document.addElement( rootName); 
                    saveXMLFile(document); 
            } 
    }
     
    /**
	* <p> fileExist </p>
	* <p> 方法功能说明: 判断 XML 文档是否存在 </p>
	* @return
	 */
    public boolean fileExist() { 
          File objFile = new File(filePath); 
          return objFile.exists(); 
    } 
     
    /**
	* <p> saveXMLFile </p>
	* <p> 方法功能说明: 保存 XML 文档到文件。写到文件的目前只有在知道文件路径后才能控制修改 </p>
	* @param documents
	* @throws IOException
	 */
    public void saveXMLFile(Document documents) throws IOException  { 
            if(documents==null) {
                    throw new IllegalArgumentException("Document对象不存在,读取错误!"); 
            } 
            // Pretty-printed output. The declared encoding must match the writer's charset below.
            OutputFormat format = OutputFormat.createPrettyPrint(); 
            format.setEncoding("utf-8"); 
            File objFile = new File(filePath); 
            // Opening the stream truncates the file, so the whole document is rewritten.
            Writer fileWriter = new OutputStreamWriter(new FileOutputStream(objFile), "utf-8"); 
            XMLWriter writer = new XMLWriter(fileWriter,format); 
            try { 
                    writer.write(documents); 
            } finally { 
                    // Closing flushes the buffered XML to the file.
                    writer.close(); 
            } 
    } 
     
    /**
	* <p> getXMLFile </p>
	* <p> 方法功能说明: 获取 XML 文档 </p>
	* @return
	* @throws DocumentException
	 */
    public Document getXMLFile() throws DocumentException { 
            if(!fileExist()) {
                    throw new IllegalArgumentException("XML不存在,读取错误!"); 
            } 
            SAXReader reader = new SAXReader(); 
            // 禁止解析外部实体
            try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                    // A parser that does not support these features fails the read instead of
                    // parsing with them on.
                    throw new DocumentException(e.getMessage(), e);
            }
            document = reader.read(new File(filePath)); 
            return document; 
    } 
     
    /**
	* <p> addChild </p>
	* <p> 方法功能说明: 添加元素 </p>
	* @param fatherNode 需要被添加元素的父节点
	* @param childNodeName 需要被添加元素的节点名称
	* @return
	 */
    public Element addChild(Element fatherNode,String childNodeName) { 
            // Returns the parent, not the new child.
            fatherNode.addElement(childNodeName); 
            return fatherNode; 
    } 
     
    /**
	* <p> setText </p>
	* <p> 方法功能说明: 修改文本值 </p>
	* @param element 元素
	* @param nodeValue 节点文本值
	* @return
	 */
    public Element setText(Element element,String nodeValue) { 
           element.setText(nodeValue); 
           return element; 
    } 
     
    /**
	* <p> updateChild </p>
	* <p> 方法功能说明: 修改节点名称 </p>
	* @param fatherNode 需要被修改名称的节点
	* @param childNodeName 新的节点名称
	* @return
	 */
    public Element updateChild(Element fatherNode,String childNodeName) { 
            // Renames the given element itself.
            fatherNode.setName(childNodeName); 
            return fatherNode; 
    } 
     
    /**
	* <p> deleteChild </p>
	* <p> 方法功能说明: 删除子节点 </p>
	* @param fatherNode 需要被修改元素的父节点
	* @param childNode 需要被删除的子节点
	* @return
	 */
    public Element deleteChild(Element fatherNode,Element childNode) { 
            fatherNode.remove(childNode); 
            return fatherNode; 
    } 
     
    /**
	* <p> getChild </p>
	* <p> 方法功能说明: 根据路径获取出子节点 </p>
	* @param document 文档
	* @param xpath 路径
	* @return
	 */
    @SuppressWarnings("unchecked")
	public List<Element> getChild(Document document,String xpath) { 
            // Returns every node the XPath matches, or an empty list when none match. Non-element
            // matches also land in this list.
            return document.selectNodes(xpath); 
    } 
     
    /**
	* <p> setAttribute </p>
	* <p> 方法功能说明: 设置属性 </p>
	* @param childNode 需要设置attribute 的节点 
	* @param name 属性名称
	* @param value 属性值
	* @return
	 */
    public Element setAttribute(Element childNode,String name,String value){ 
           childNode.addAttribute(name, value); 
           return childNode; 
    } 
     
    /**
	* <p> deleteAttribute </p>
	* <p> 方法功能说明: 删除属性 </p>
	* @param childNode 需要删除attribute 的节点 
	* @param name 需要删除的属性名称
	* @return
	 */
    public boolean deleteAttribute(Element childNode,String name){ 
          Attribute attribute = childNode.attribute(name); 
          // Returns whether an attribute was removed.
          return attribute != null && childNode.remove(attribute); 
    } 
     
    /**
	* <p> addNamespace </p>
	* <p> 方法功能说明: 添加namespace </p>
	* @param childNode
	* @param name
	* @param namespace
	 */
    public void addNamespace(Element childNode,String name,String namespace){ 
           childNode.add( new Namespace(name,namespace)); 
    } 
     
    /**
	* <p> deleteNamespace </p>
	* <p> 方法功能说明: 删除namespace </p>
	* @param childNode
	* @param name
	* @param namespace
	* @return
	 */
    public boolean deleteNamespace(Element childNode,String name,String namespace){ 
            // Matches by prefix and URI, so both must equal the namespace's declared values.
            return childNode.remove(new Namespace(name,namespace)); 
    } 
}
