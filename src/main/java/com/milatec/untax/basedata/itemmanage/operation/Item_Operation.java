package com.milatec.untax.basedata.itemmanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.itemmanage.ibs.IBS_Item;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class Item_Operation {
	private IBS_Item itemService;
	
	public Item_Operation(){
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/itemmanage/conf/Item_Conf.xml");
		this.itemService = (IBS_Item)factory.getBean("UnTax.Item_Service");
	}
	
	/**
	 * 增加项目
	 * @param data
	 * @return 新增数据
	 */
	public XMLData insertItem(XMLData data) throws Exception{
		return this.itemService.insertItem(data);
	}
	
	/**
	 * 修改项目
	 * @param chr_id
	 * @param data
	 * @return 最新项目信息
	 */
	public XMLData modifyData(String chr_id,XMLData data) throws Exception{
		return this.itemService.modifyData(chr_id, data);
	}
	
	/**
	 * 删除单位的项目信息
	 * @param row
	 * @return
	 * @throws Exception
	 */
	public boolean deleteItem(XMLData row) throws Exception{
		return this.itemService.deleteItem(row);
	}
	
	/**
	 * 
	 * @param intIndex
	 * @param checknum
	 * @param chr_name
	 * @return
	 */
	public XMLData getItemByCondition(int intIndex, int checknum, String chr_name)throws Exception{
		return this.itemService.getItemByCondition(intIndex, checknum, chr_name);
	}
	
	/**
	 * 查找某执收单位下的项目
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List findAllItems(String param) throws Exception{
		return this.itemService.findAllItems(param);
	}
	
	/**
	 * 查询该单位的指定项目的历史信息
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public List findHistoryItems(XMLData param) throws Exception{
		return this.itemService.findHistoryItems(param);
	}
	
	/**
	 * 通过项目ID查询该项目的数据
	 * @param chr_id
	 * @return
	 * @throws Exception
	 */
	public XMLData getItemDataByID(String chr_id) throws Exception{
		return this.itemService.getItemDataByID(chr_id);
	}
	
	/**
	 * 项目下面是否存在子项目
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public boolean hasChild(XMLData date) throws Exception {
		return this.itemService.hasChild(date);
	}
	
	/**
	 * 项目是否已经被使用
	 * @param xmldata
	 * @return
	 */
	public boolean isUsed (XMLData xmldata) throws Exception {
		return this.itemService.isUsed(xmldata);
	}
	
	/**
	 * 查询要copy的项目的数据
	 * @param chr_id
	 * @return
	 */	
	public List OutputItemByID(String chr_id) throws Exception {
		return this.itemService.OutputItemByID(chr_id);
	}
	
	/**
	 * 通过项目id返回项目编号
	 * @param chr_id
	 * @return
	 */
	public String getChr_code(String chr_id) throws Exception{
		return this.itemService.getChr_code(chr_id);
	}
	
	/**
	 * 将预制项目数据插入数据库
	 * @param ItemData
	 */
	public void PutinItemByID(XMLData ItemData) throws Exception{
		this.itemService.PutinItemByID(ItemData);
	}
	
	/**
	 * 获得项目的最新版本
	 * @param chr_id
	 * @return
	 */
	public String getLast_ver(String chr_id) throws Exception{
		return this.itemService.getLast_ver(chr_id);
	}
	
	/**
	 * 删除本年新增的当前执收单位的所有项目数据
	 * @param chr_id
	 */
	public void DelRecode(String chr_id) throws Exception{
		this.itemService.DelRecode(chr_id);
	}
	
	/**
	 * 判断该项目是否为项目计划信息进行判断
	 * @param ItemData
	 * @return
	 */
	public boolean Judgement(XMLData ItemData) throws Exception{
		return this.itemService.Judgement(ItemData);
	}
	
	/**
	 * 更新接收的数据
	 * @param lstReceiveData
	 */
	public void Updata(List lstReceiveData) throws Exception{
		this.itemService.Updata(lstReceiveData);
	}
	
	/**
	 * 当新增一个子项目以后将上级项目下为叶子改为非叶子
	 * @param chr_id
	 */
	public void updateLeaf(String chr_id) throws Exception{
		this.itemService.updateLeaf(chr_id); 
	}
	
	/**
	 * 获得子项目chr_id信息
	 * @param parent_id
	 * @return
	 */
	public List getchr_List(String parent_id) throws Exception {
		return this.itemService.getchr_List(parent_id);
	}
	
	/**
	 * 查找当前的项目信息(parent_id)
	 * @param parent_id
	 * @return
	 */
	public List FindCurrentParentId(String parent_id) throws Exception{
		return this.itemService.FindCurrentParentId(parent_id);
	}
	
	public String getRowNo(String chr_id) throws Exception{
		return this.itemService.getRowNo(chr_id);
	}
	
	/**
	 * @param chr_id
	 * @return 当前项目在单位项目预算表中是否使用
	 */
	public boolean judgeItemIsUsed(String chr_id) throws Exception {
		return this.itemService.judgeItemIsUsed(chr_id);
	}
	
}
