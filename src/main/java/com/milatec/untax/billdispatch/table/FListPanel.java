/*
 * Extends the framework table into a list panel whose columns come from a UI layout: fetched by
 * uiid (with the layout XML cached), or given as an XML string or a file. It also converts rows to
 * and from voucher DTOs. The layout XML kept in the xml field drives default values in addRow and
 * the required and visible field checks in checkMustInputFields, while coaInfo, taken from a bill
 * type, ties columns to accounting elements. After setIsRelation(true), listeners on primary
 * editors and on row selection narrow each secondary editor's choices through setControlRelations,
 * and setData refreshes the secondary column models before loading rows.
 */
package com.milatec.untax.billdispatch.table;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.TableAssistRefModel;
import com.milatec.pf.control.TreeAssistRefModel;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.control.dto.FControlDTO;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.client.CDD_Relation;
import com.milatec.pf.dictionary.control.DefaultFAssistComboBoxModel;
import com.milatec.pf.dictionary.control.DefaultTreeAssistRefModel;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FTableAssistInput;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.dto.FBillTypeDTO;
import com.milatec.pf.gl.viewer.FViewTools;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.DTO;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UtilCache;
import com.milatec.pf.util.XMLData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.BeanFactory;
import org.xml.sax.SAXException;

public class FListPanel extends FTable {
    public static final long serialVersionUID = -1L;

    /**
     * 当前用户
     */
    private String userId = (String) Global.clientContext
            .getAttribute("user_id");

    /**
     * 当前模块编码
     */
    private String moduleId = (String) Global.clientContext
            .getAttribute("module_id");

    /**
     * Id of the loaded layout; set by create(String) and create(String, List) but not by
     * createByXml or createByFile.
     */
    private String uiid = "";

    /**
     * Layout XML read by getMustInputFields, getAllInputFields and addRow; only setXml assigns it,
     * so while it is null or empty those methods return empty lists and addRow adds no defaults.
     */
    private String xml = null;

    /**
     * Bill type code from create(String, String); while it stays empty, checkMustInputFields skips
     * every accounting element check.
     */
    private String bill_type = "";

    /**
     * Accounting-element info whose coa map records (ele_code, ele_name, level_num) are matched
     * against control ids; it starts as an empty DTO until setCOAId replaces it.
     */
    private FBillTypeDTO coaInfo = new FBillTypeDTO();

    /**
     * Picks the source of the primary value in setControlRelations: false reads the primary
     * editor's current selection, true reads the id stored in the current row. The selection
     * listener sets it to true, and setControlRelations sets it back to true after applying a
     * filter.
     */
    private boolean lineChangeFlag = false;

    /**
     * 主从控件的对应关系
     */
    private List allRelationManager = null;

    /**
     * Stays null until setIsRelation(true); it then holds one single-entry map per relation, from
     * the primary column id to the secondary column id, both ending in "_id". Every loop over it
     * checks for null first.
     */
    private boolean isRelation = false;

    /**
     * 主从控件对应的RefMode
     */
    private Map secCtrlColumnRefModelMap = new HashMap();

    /**
     * 返回当前加载的uiid
     * 
     * @return uiid
     */
    public String getUiid() {
        return uiid;
    }

    /**
     * 设置uiid
     * 
     * @param uiid
     */
    public void setUiid(String uiid) {
        this.uiid = uiid;
    }
    
    /**
     * 设置科目体系，并为属于该科目体系要素的控件设置coa_id
     * 
     * @param coaInfo
     */
    public void setCOAId(FBillTypeDTO coaInfo) {
        // Matches each column's first sub-control against the coa elements by upper-casing its id
        // and removing every "_ID_SUB", so "dept_id_sub" becomes "DEPT" and matches ele_code
        // "DEPT". Only the three assist control types receive the coa id; other matching controls
        // are left unchanged.
        this.coaInfo = coaInfo;
        List subCtrls = getSubControls();
        List list = coaInfo.getCoaMap().getRecordList();
        for (int i = 0; (subCtrls != null && i < subCtrls.size()); i++) {
            Control ctrl = (Control) ((FBaseTableColumn) subCtrls.get(i))
                    .getSubControls().get(0);
            boolean is_have = false;
            for (int j = 0; j < list.size(); j++) {
                String id = ctrl.getId();
                if (id != null && !id.equals("")
                        && ((Map) list.get(j)).get("ele_code").equals(
                                id.toUpperCase().replaceAll("_ID_SUB", ""))) {
                    is_have = true;
                    break;
                }
            }
            if (is_have) {
                if (ctrl instanceof FAssistComboBox) {
                    ((FAssistComboBox) ctrl).setCoaId(coaInfo.getCoa_id()
                            .toString());
                } else if (ctrl instanceof FTreeAssistInput) {
                    ((FTreeAssistInput) ctrl).setCoaId(coaInfo.getCoa_id()
                            .toString());
                } else if (ctrl instanceof FTableAssistInput) {
                    ((FTableAssistInput) ctrl).setCoaId(coaInfo.getCoa_id()
                            .toString());
                }
            }
        }
    }

    /**
     * 根据UIID创建相应的ListView界面
     * 
     * @param uiid
     * @throws ControlException
     */
    public void create(String uiid) throws ControlException {
        // The local xml shadows the field of the same name, so create itself never sets the field
        // that the validation and default-value methods read.
        String xml = UtilCache.getUIXML(uiid);
        // On a cache miss the layout is loaded by view id, and the XML string it returns is cached
        // under the uiid. Later calls with the same uiid build the panel from that cached string
        // instead.
        if (xml == null || xml.equals("")) {
            xml = FViewTools.loadControlByViewID(this, userId, moduleId,
                    uiid);
            UtilCache.putUIXML(uiid, xml);
        } else {
            FViewTools.loadControlByXmlStr(this, userId, moduleId, xml);
        }
        setUiid(uiid);
    }

    /**
     * 根据UIID创建相应的ListView界面;
     * 核算综合权限根据传入的单据类型code来控制;
     */
    public void create(String uiid, String billtypecode)
            throws ControlException {
        // Builds the columns first, because setCOAId walks the existing sub-controls and would
        // find none before they exist.
        this.create(uiid);
        this.bill_type = billtypecode;
        setCOAId(FViewTools.getCoaInfo(billtypecode));
    }

    /**
     * 根据UIID创建相应的ListView界面
     * 
     * @param uiid
     * @param otherEnableFields
     * @throws ControlException
     */
    public void create(String uiid, List otherEnableFields)
            throws ControlException {
        // Always loads through the UI parameters, with no cache lookup; the two null arguments and
        // otherEnableFields are passed straight to the loader.
        FViewTools.loadControlByAllUIParam(this, userId, moduleId, uiid,
                null, null, otherEnableFields);
        setUiid(uiid);
    }

    /**
     * 根据XML说明信息创建相应的ListView界面
     * 
     * @param xml
     * @throws ControlException
     */
    public void createByXml(String xml) throws ControlException {
        FViewTools.loadControlByXmlStr(this, userId, moduleId, xml);
    }

    /**
     * 根据XML文件创建相应的ListView界面
     * 
     * @param file
     * @throws ControlException
     */
    public void createByFile(String file) throws ControlException {
        FViewTools.loadControlByFile(this, userId, moduleId, file);
    }

    /**
     * 获取选中的数据并以dto方式返回
     * 
     * @return List
     * @throws ControlException
     */
    public List getSelectedDataByDto() throws ControlException {
        // Copies each selected row map into a new FVoucherDTO and keeps the order of the
        // selection; an empty selection returns an empty list.
        List select_list = getSelectedData();
        List return_list = new ArrayList();
        for (int i = 0; i < select_list.size(); i++) {
            FVoucherDTO rowData = new FVoucherDTO();
            rowData.copy((Map) select_list.get(i));
            return_list.add(rowData);
        }
        return return_list;
    }

    /**
     * 获取所有数据并以dto方式返回
     * 
     * @return List
     * @throws ControlException
     */
    public List getDataByDto() throws ControlException {
        // Same conversion as getSelectedDataByDto, applied to every row of the table.
        List select_list = getData();
        List return_list = new ArrayList();
        for (int i = 0; i < select_list.size(); i++) {
            FVoucherDTO rowData = new FVoucherDTO();
            rowData.copy((Map) select_list.get(i));
            return_list.add(rowData);
        }
        return return_list;
    }

    /**
     * 设置数据并以dto方式设置
     * 
     * @param voucherDtos
     * @throws ControlException
     */
    public void setDataByDto(List voucherDtos) throws ControlException {
        // Every element must be a DTO. Any failure, such as a cast or an XML conversion error,
        // becomes a ControlException carrying only the message, and it is thrown before setData,
        // so the table keeps its old rows.
        List return_list = new ArrayList();
        for (int i = 0; i < voucherDtos.size(); i++) {
            try {
                DTO dto = (DTO) voucherDtos.get(i);
                return_list.add(dto.toXMLData());
            } catch (Exception e) {
                throw new ControlException(e.getMessage());
            }
        }
        setData(return_list);
    }

    /**
     * 检查必录字段和核算要素是否都已录入
     * 
     * @return boolean
     */
    public boolean checkMustInputFields() throws Exception {
        // Either returns true or throws with the first problem found. For each visible field,
        // every row is checked; an empty value fails if the field is required, or, when a bill
        // type is set, if the field maps to an accounting element whose level_num is not "-2".
        // Afterwards every coa element must have a visible field. Row numbers in the messages are
        // the zero-based t, so the first row appears as 第0行.
        List must_input_list = getMustInputFields();
        List all_input_field_list = getAllInputFields();
        for (int w = 0; w < all_input_field_list.size(); w++) {
            FControlDTO it = (FControlDTO) all_input_field_list.get(w);
            String key = it.getId().toString();
            List table_list = getData();
            for (int t = 0; t < table_list.size(); t++) {
                // A row value that is missing, or that is not a String, makes this cast or the
                // empty check decide; a null counts as empty.
                String value = (String) ((Map) table_list.get(t)).get(key);
                if (value == null || value.equals("")) {
                    for (int j = 0; j < must_input_list.size(); j++) {
                        FControlDTO field = (FControlDTO) must_input_list.get(j);
                        String id = field.getId().toString();
                        String title = field.getTitle().toString();
                        if (id.equals(key)) {
                            throw new Exception("第" + t + "行中录入框 " + title
                                    + " 不能为空!");
                        }
                    }
                    if (!bill_type.equals("")) {
                        List list = coaInfo.getCoaMap()
                                .getRecordList();
                        for (int k = 0; k < list.size(); k++) {
                            Map map = (Map) list.get(k);
                            // Field ids map to element codes by upper-casing and removing every
                            // "_ID", so "dept_id" matches ele_code "DEPT". Elements at level_num
                            // "-2" are exempt from the empty check here, but not from the layout
                            // check below.
                            if (!"-2".equalsIgnoreCase((String)map.get("level_num"))&&map.get("ele_code").equals(
                                    key.toUpperCase().replaceAll("_ID", ""))) {
                                throw new Exception("第" + t + "行中要素 "
                                        + map.get("ele_name").toString()
                                        + " 不能为空!");
                            }
                        }
                    }
                }
            }
        }
        // Every element in the coa map must appear among the visible input fields, whatever the
        // row data, or the user is told to ask the administrator to change the layout.
        if (!bill_type.equals("")) {
            List coa_list = coaInfo.getCoaMap().getRecordList();
            for (int k = 0; k < coa_list.size(); k++) {
                Map map = (Map) coa_list.get(k);
                String ele_code = map.get("ele_code").toString();
                String ele_name = map.get("ele_name").toString();
                boolean is_have = false;
                for (int l = 0; l < all_input_field_list.size(); l++) {
                    FControlDTO field = (FControlDTO) all_input_field_list.get(l);
                    String id = field.getId().toString();
                    if (id.toUpperCase().replaceAll("_ID", "").equals(ele_code)) {
                        is_have = true;
                        break;
                    }
                }
                if (!is_have) {
                    throw new Exception("要素 "
                            + ele_name
                            + " 没有配置在录入界面中，请通知系统管理员修改！");
                }
            }
        }
        return true;
    }

    /**
     * 解析XML文本，不加载外部实体
     */
    private Document parseXml(String text) throws DocumentException {
        // Both external entity features are switched off before reading. A SAXException from
        // setFeature is rethrown as a DocumentException, so callers handle a single exception
        // type.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage());
        }
        return reader.read(new StringReader(text));
    }

    /**
     * 获取所有必录的字段
     * 
     * @return List
     * @throws ControlException
     */
    public List getMustInputFields() throws ControlException {
        List return_list = new ArrayList();
        // Only the direct children of the root element are examined. A parse failure prints its
        // stack trace and returns the list built so far, which is empty because parsing happens
        // before any element is read.
        if (this.getXml() != null && !this.getXml().toString().equals("")) {
            try {
                Document doc = parseXml(this.getXml()
                        .toString());
                Element root = doc.getRootElement();
                List content = root.elements();
                Iterator iter = content.iterator();
                while (iter.hasNext()) {
                    Element ee = (Element) iter.next();
                    FControlDTO rowData = new FControlDTO();
                    Attribute sourceMust = ee.attribute("is_must_input");
                    Attribute sourceId = ee.attribute("id");
                    Attribute sourceTitle = ee.attribute("title");
                    Attribute sourceVisable = ee.attribute("visible");
                    // A field counts only when both is_must_input and visible are exactly "true";
                    // a missing attribute, or a value such as "TRUE", leaves it out.
                    if (sourceMust != null && sourceVisable != null
                            && sourceMust.getValue() != null
                            && sourceVisable.getValue() != null
                            && sourceMust.getValue().toString().equals("true")
                            && sourceVisable.getValue().toString().equals(
                                    "true")) {
                        rowData.setTitle(sourceTitle.getValue());
                        rowData.setId(sourceId.getValue());
                        return_list.add(rowData);
                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        return return_list;
    }

    /**
     * 获取所有录入框中的字段
     * 
     * @return List
     * @throws ControlException
     */
    public List getAllInputFields() throws ControlException {
        List return_list = new ArrayList();
        if (this.getXml() != null && !this.getXml().toString().equals("")) {
            try {
                Document doc = parseXml(this.getXml()
                        .toString());
                Element root = doc.getRootElement();
                List content = root.elements();
                Iterator iter = content.iterator();
                while (iter.hasNext()) {
                    Element ee = (Element) iter.next();
                    FControlDTO rowData = new FControlDTO();
                    Attribute sourceId = ee.attribute("id");
                    Attribute sourceTitle = ee.attribute("title");
                    Attribute sourceVisable = ee.attribute("visible");
                    // Unlike getMustInputFields, this keeps every element whose visible attribute
                    // is exactly "true", whatever its is_must_input value.
                    if (sourceVisable != null && sourceVisable.getValue() != null
                            && sourceVisable.getValue().toString().equals(
                                    "true")) {
                        rowData.setTitle(sourceTitle.getValue());
                        rowData.setId(sourceId.getValue());
                        return_list.add(rowData);
                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        return return_list;
    }

    @Override
    public void addRow(Map map) {
        // Fills layout defaults into the caller's map before the row is added. Example: an element
        // with id "status" and value "1" turns {status: ""} into {status: "1"}, adds status to a
        // map that lacks it, and leaves {status: "2"} unchanged.
        if (this.getXml() != null && !this.getXml().toString().equals("")) {
            try {
                Document doc = parseXml(this.getXml()
                        .toString());
                Element root = doc.getRootElement();
                List content = root.elements();
                Iterator iter = content.iterator();
                while (iter.hasNext()) {
                    Element ee = (Element) iter.next();
                    Attribute sourceId = ee.attribute("id");
                    // Elements with no value attribute, or an empty one, give no default.
                    Attribute sourceValue = ee.attribute("value");
                    if (sourceValue != null
                            && sourceValue.getValue() != null
                            && !sourceValue.getValue().toString().equals("")) {
                        if (!map.containsKey(sourceId.getValue())) {
                            map.put(sourceId.getValue(), sourceValue.getValue());
                        } else if (map.get(sourceId.getValue()) == null
                                || map.get(sourceId.getValue()).equals("")) {
                            map.remove(sourceId.getValue());
                            map.put(sourceId.getValue(), sourceValue.getValue());
                        }
                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the XML parsed, so a bad layout only loses the defaults.
        super.addRow(map);
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public void setIsRelation(boolean isRelation) {
        // Passing false only clears the flag; relations, listeners and column models created by an
        // earlier true call stay in place. Each true call rebuilds the relation list and adds
        // another selection listener.
        this.isRelation = isRelation;
        if (isRelation) {
            allRelationManager = new ArrayList();
            XMLData rmData = new CDD_Relation().getRM(0);
            if (rmData != null) {
                List rmDataList = rmData.getRecordList();
                for (int i = 0; i < rmDataList.size(); i++) {
                    Map map = new HashMap();
                    XMLData tempData = (XMLData) rmDataList.get(i);
                    String priEleCode = (String) tempData.get("pri_ele_code");
                    String secEleCode = (String) tempData.get("sec_ele_code");
                    // Example: pri_ele_code "AGENCY" and sec_ele_code "DEPT" become {"agency_id":
                    // "dept_id"}, the same column-id form that isInAllFields checks against header
                    // values.
                    map.put(priEleCode.toLowerCase() + "_id", secEleCode
                            .toLowerCase()
                            + "_id");
                    allRelationManager.add(map);
                }
                Map priCtrlMap = new HashMap();
                // priCtrlMap keeps a primary that has several secondaries from getting more than
                // one change listener. It does so only when both columns are present, and the
                // listener then handles all of that primary's relations.
                for (int i = 0; (allRelationManager != null && i < allRelationManager
                        .size()); i++) {
                    Map map = (Map) allRelationManager.get(i);
                    Object[] keyArr = map.keySet().toArray();
                    String priCtrlId = (String) keyArr[0];
                    String secCtrlId = (String) map.get(keyArr[0]);
                    try {
                        if (!priCtrlMap.containsKey(priCtrlId)
                                && isInAllFields(priCtrlId)
                                && isInAllFields(secCtrlId)) {
                            //当前存在
                            Control priCtrl = getColumnEditor(priCtrlId);
                            addClearSecCtrlValueListener(getColumnEditor(priCtrlId));
                            priCtrlMap.put(priCtrlId, priCtrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent arg0) {
                        // Acts only while the selection is still adjusting. It switches
                        // setControlRelations to reading primary ids from the current row, then
                        // re-filters each secondary whose primary is also shown.
                        if (arg0.getValueIsAdjusting()) {
                            lineChangeFlag = true;
                            for (int i = 0; (allRelationManager != null && i < allRelationManager
                                    .size()); i++) {
                                Map map = (Map) allRelationManager.get(i);
                                Object[] keyArr = map.keySet().toArray();
                                String priCtrlId = (String) keyArr[0];
                                String secCtrlId = (String) map.get(keyArr[0]);
                                try {
                                    if (isInAllFields(priCtrlId)
                                            && isInAllFields(secCtrlId)) {
                                        //当前存在
                                        Control secCtrl = getColumnEditor(secCtrlId);
                                        //设置主从关系!
                                        setControlRelations(secCtrl);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 如果第一级修改以后，第二级要重新选择
     */
    private void addClearSecCtrlValueListener(final Control priCtrl) {
        // Only AbstractDataField editors can carry the listener; other primary controls are left
        // unwatched.
        if (priCtrl instanceof AbstractDataField) {
            ((AbstractDataField) priCtrl)
                    .addValueChangeListener(new ValueChangeListener() {
                        public void valueChanged(ValueChangeEvent vce) {
                            // Ends any open cell edit first, so the current row holds committed
                            // values before the secondary cell is blanked.
                            stopEditing();
                            for (int i = 0; (allRelationManager != null && i < allRelationManager
                                    .size()); i++) {
                                Map map = (Map) allRelationManager.get(i);
                                Object[] keyArr = map.keySet().toArray();
                                String curCtrlId = (String) keyArr[0];
                                String secCtrlId = (String) map.get(keyArr[0]);
                                String priID = priCtrl.getId();
                                // Editor ids may end in "_sub", while relation keys do not, so
                                // "agency_id_sub" is compared as "agency_id".
                                if(priID.endsWith("_sub")){
                                    priID = priID.substring(0,priID.lastIndexOf("_sub"));
                                }
                                try {
                                    if (priID.equals(curCtrlId)
                                            && isInAllFields(secCtrlId)) {
                                        //当前存在
                                        Control secCtrl = getColumnEditor(secCtrlId);
                                        if (secCtrl != null) {
                                            XMLData curRowXMLData = getCurrentRow();
                                            int curIndex = getCurrentRowIndex();
                                            // Blanks the secondary value in the current row's data
                                            // so that a choice made under the old primary does not
                                            // remain. The row is then re-selected and the UI
                                            // repainted to show the change before the secondary's
                                            // choices are narrowed.
                                            curRowXMLData.put(secCtrlId, "");
                                            setRowSelectionInterval(curIndex,
                                                    curIndex);
                                            updateUI();

                                            //设置主从关系!
                                            setControlRelations(secCtrl);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Collects into ctrlEleValues the code of every shown primary related to secCtrl, keyed by
     * upper-case element code, and gives that map to the secondary's ref model so its choices are
     * filtered. With lineChangeFlag false the codes come from the primary editors' selections;
     * with it true they come from the ids stored in the current row.
     */
    private void setControlRelations(Control secCtrl) {
        stopEditing();
        Map ctrlEleValues = new HashMap();
        String secID = secCtrl.getId();
        for (int i = 0; (allRelationManager != null && i < allRelationManager
                .size()); i++) {
            Map map = (Map) allRelationManager.get(i);
            Object[] keyArr = map.keySet().toArray();
            String priCtrlId = (String) keyArr[0];
            String curCtrlId = (String) map.get(keyArr[0]);
            try {
                // A relation whose secondary column is not shown is skipped; if the check throws,
                // the relation is still processed.
                if (!isInAllFields(curCtrlId)) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Strips the editor's "_sub" suffix once, so "dept_id_sub" is compared with the
            // relation value "dept_id".
            if(secID.endsWith("_sub")){
                secID = secID.substring(0,secID.lastIndexOf("_sub"));
            }
            if (secID.equals(curCtrlId)) {
                String priCtrlCode = "";
                Control priSubCtrl = getColumnEditor(priCtrlId);
                if (!lineChangeFlag) {
                    if (priSubCtrl instanceof FTreeAssistInput) {
                        FTreeAssistInput priAssTree = (FTreeAssistInput) priSubCtrl;
                        if (priAssTree.getSelectedData() != null) {
                            priCtrlCode = (String) priAssTree.getSelectedData()
                                    .get("chr_code");
                        }
                    } else if (priSubCtrl instanceof FAssistComboBox) {
                        FAssistComboBox priAssCom = (FAssistComboBox) priSubCtrl;
                        priCtrlCode = priAssCom.getSelectedCode();
                    } else if (priSubCtrl instanceof FTableAssistInput) {
                        FTableAssistInput priAssTable = (FTableAssistInput) priSubCtrl;
                        if (priAssTable.getSelectedData() != null) {
                            priCtrlCode = (String) priAssTable.getSelectedData()
                                    .get("chr_code");
                        }
                    }
                } else {
                    // Tree inputs show a chr_id in the row, so the code is found by scanning the
                    // tree model's data for that chr_id. If the row has no value for the primary,
                    // the break ends the whole relation loop, and only the codes already collected
                    // are applied.
                    if (priSubCtrl instanceof FTreeAssistInput) {
                        XMLData curXMLRow = getCurrentRow();
                        if (curXMLRow != null
                                && ((curXMLRow == null) || (curXMLRow
                                        .get(priCtrlId) != null))) {
                            String priCtrlChrID = curXMLRow.get(priCtrlId)
                                    .toString();
                            FTreeAssistInput priAssTree = (FTreeAssistInput) priSubCtrl;
                            List priCtrlList = ((DefaultTreeAssistRefModel) priAssTree
                                    .getRefModel()).getData();
                            for (int k = 0; (priCtrlList != null && k < priCtrlList
                                    .size()); k++) {
                                XMLData curXML = (XMLData) priCtrlList.get(k);
                                if (curXML.get("chr_id").toString().equals(
                                        priCtrlChrID)) {
                                    priCtrlCode = curXML.get("chr_code")
                                            .toString();
                                    break;
                                }
                                // Resets the code after each non-matching entry, so the code stays
                                // empty unless some entry's chr_id equals the row's value.
                                priCtrlCode = "";
                            }
                        } else {
                            break;
                        }
                    } else if (priSubCtrl instanceof FAssistComboBox) {
                        FAssistComboBox priAssCom = (FAssistComboBox) priSubCtrl;
                        priCtrlCode = priAssCom.getSelectedCode();
                    } else if (priSubCtrl instanceof FTableAssistInput) {
                        FTableAssistInput priAssTable = (FTableAssistInput) priSubCtrl;
                        if (priAssTable.getSelectedData() != null) {
                            priCtrlCode = (String) priAssTable.getSelectedData()
                                    .get("chr_code");
                        }
                    }
                }
                // Relation keys always end in "_id", so "agency_id" with code "01" puts {"AGENCY":
                // "01"}. A null code, such as a combo box with no selection, removes that key
                // instead, and the primary then adds no condition.
                if (priCtrlCode != null && priCtrlId.endsWith("_id")) {
                    ctrlEleValues.put(priCtrlId.substring(0,
                            priCtrlId.length() - 3).toUpperCase(), priCtrlCode);
                } else {
                    ctrlEleValues.remove(priCtrlId.substring(0,
                            priCtrlId.length() - 3).toUpperCase());
                }
            }
        }
        // With no primary code collected, the secondary's model is left as it is.
        if (ctrlEleValues != null && !ctrlEleValues.isEmpty()) {
            // Cleared while the model is updated and set back to true afterwards, so later calls
            // read primary values from the row until the selection listener or a new primary
            // change runs.
            lineChangeFlag = false;
            if (secCtrl instanceof FTreeAssistInput) {
                ((TreeAssistRefModel) ((FTreeAssistInput) secCtrl)
                        .getRefModel()).setCtrlElementValues(ctrlEleValues);
            } else if (secCtrl instanceof FAssistComboBox) {
                // A combo box needs its model re-queried and its list rebuilt, and the model set
                // back on the editor, before the new filter shows. The tree and table models only
                // receive the values.
                DefaultFAssistComboBoxModel model = (DefaultFAssistComboBoxModel) (Object) ((FAssistComboBox) secCtrl)
                        .getRefModel();
                model.setCtrlElementValues(ctrlEleValues);
                model.excuteQuery();
                model.resetComboBoxData();

                ((JComboBox) ((FAssistComboBox) secCtrl).getEditor())
                        .setModel(model);
            } else if (secCtrl instanceof FTableAssistInput) {
                ((TableAssistRefModel) (Object) ((FTableAssistInput) secCtrl)
                        .getRefModel()).setCtrlElementValues(ctrlEleValues);
            }
            lineChangeFlag = true;
        }
    }

    /**
     * 判断一个字段ID是否存在于当前的FListPanel中
     * 
     * @param id
     * @return
     * @throws Exception
     */
    private boolean isInAllFields(String id) throws Exception {
        // Compares against column header values, so an id counts as present only if it equals a
        // header exactly, with no "_sub" suffix and no case folding.
        boolean return_flag = false;
        List all_listView_field_list = getAllListViewFields();
        for (int i = 0; i < all_listView_field_list.size(); i++) {
            FControlDTO rowData = (FControlDTO) all_listView_field_list.get(i);
            if (rowData.getId().equals(id)) {
                return_flag = true;
                break;
            }
        }
        return return_flag;
    }

    /**
     * 获取当前ListView的所有字段
     * 
     * @return List
     * @throws ControlException
     */
    public List getAllListViewFields() throws ControlException {
        List return_list = new ArrayList();
        // Each column's header value becomes the id; if getAllColumns returns null, the list is
        // empty. An exception part way through prints its stack trace and returns the columns read
        // so far.
        if (this.getAllColumns() != null) {
            try {
                FBaseTableColumn[] cols = this.getAllColumns();
                int h = cols.length;
                for (int i = 0; i < h; i++) {
                    FControlDTO rowData = new FControlDTO();
                    String curID = cols[i].getHeaderValue().toString();
                    rowData.setId(curID);
                    return_list.add(rowData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return return_list;
    }

    @Override
    public void setData(List dataList) {
        // Refreshes the secondary column models before the rows go in, so the columns have their
        // element values when the rows are rendered.
        if (isRelation) {
            refreshSecCtrlRef();
        }
        super.setData(dataList);
    }

    /**
     * 刷新从控件的数据源
     */
    public void refreshSecCtrlRef() {
        // secCtrlMap makes a secondary shared by several primaries load only once per refresh. A
        // failure for one relation prints its trace, and the loop moves on to the next relation.
        Map secCtrlMap = new HashMap();
        for (int i = 0; (allRelationManager != null && i < allRelationManager
                .size()); i++) {
            Map map = (Map) allRelationManager.get(i);
            Object[] keyArr = map.keySet().toArray();
            String priCtrlId = (String) keyArr[0];
            String secCtrlId = (String) map.get(keyArr[0]);
            try {
                if (!secCtrlMap.containsKey(secCtrlId)
                        && isInAllFields(priCtrlId)
                        && isInAllFields(secCtrlId)) {
                    //当前存在
                    Control secCtrl = getColumnEditor(secCtrlId);
                    secCtrlMap.put(secCtrlId, secCtrl);
                    BeanFactory cfactory = BeanFactoryUtil
                            .getBeanFactory("com/milatec/pf/dictionary/interfaces/dictionary.xml");
                    IDictionary dictionary = (IDictionary) cfactory
                            .getBean("sys.dictionaryService");
                    // Queries the dictionary service for the secondary element's values, using the
                    // id with every "_id" removed and upper-cased ("dept_id" becomes "DEPT"). All
                    // filter arguments are null or empty, and the result replaces the data in the
                    // column's tree model.
                    List result = dictionary.findEleValues(secCtrlId.replaceAll(
                            "_id", "").toUpperCase(), null, null, false, null,
                            null, "");
                    getSecCtrlColumnRefModel(secCtrlId).setData(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取从控件对应的refModel
     */
    private DefaultTreeAssistRefModel getSecCtrlColumnRefModel(String secCtrlId) {
        // Creates one DefaultTreeAssistRefModel per secondary id on first use and attaches it to
        // that column. Later calls reuse it, so each refresh only replaces its data.
        if (!secCtrlColumnRefModelMap.containsKey(secCtrlId)) {
            DefaultTreeAssistRefModel sccrm = new DefaultTreeAssistRefModel();
            getColumn(secCtrlId).setRefModel(sccrm);
            secCtrlColumnRefModelMap.put(secCtrlId, sccrm);
        }
        return (DefaultTreeAssistRefModel) secCtrlColumnRefModelMap
                .get(secCtrlId);
    }

}
