/*
 * Routes the commission-fee settings commands to their handlers. The DoMethod parameter picks add,
 * mod, del or qry. Add and mod open the edit dialog. Del confirms and then removes the selected
 * row through a service bean taken from a Spring bean factory. Qry reloads the current page. Both
 * fields are set at the start of each event and then read by the private methods, so those methods
 * rely on actionPerformed having run first.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.basedata.poundageset.ibs.IBS_PoundageSet;
import com.milatec.untax.basedata.poundageset.ui.UI_PoundageSet_Edit;
import com.milatec.untax.basedata.poundageset.ui.UI_PoundageSet_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Description: 代收手续费设置 add del mod qry</p>
 */
public class PoundageSetAction extends CommonAction {

    private static final long serialVersionUID = 1L;

    /**
     * Command string of the event being handled, also passed to the edit dialog as its second
     * argument.
     */
    private String DoMethod = null;

    // 主对象
    private UI_PoundageSet_Main par_Main = null;

    public void actionPerformed(ActionEvent e) {
        DoMethod = this.getParameter("DoMethod").toString();
        par_Main = (UI_PoundageSet_Main) this.getModulePanel();

        // A command value other than these four falls through and does nothing.
        if (DoMethod.equals("add")){
            //增加按钮事件
            this.Add();
        }else if (DoMethod.equals("mod")){
            //修改按钮事件
            this.Mod();
        }else if (DoMethod.equals("del")){
            //删除按钮事件
            this.Del();
        }else if (DoMethod.equals("qry")){
            //查询按钮事件
            par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
        }
    }

    /**
     * 添加代收手续费设置
     */
    private void Add(){
        try{
            new UI_PoundageSet_Edit(par_Main, DoMethod);
        }catch (Exception err){
            // Failures are only printed to standard output, and no dialog is shown to the user.
            System.out.println("代收手续费增加:"+err.toString());
        }
    }

    /**
     * 修改代收手续费设置
     */
    private void Mod(){
        try{
            // A row index below zero means no row is selected, so the user is asked to pick one
            // instead of the dialog opening.
            if (par_Main.lTable.getCurrentRowIndex() >= 0){
                new UI_PoundageSet_Edit(par_Main, DoMethod);
            }else{
            	MessageBox msg = new MessageBox("请选择要修改的手续费设置！",2,1);
                msg.show();
            }
        }catch (Exception err){
            System.out.println("代收手续费修改:"+err.toString());
        }
    }

    /**
     * 删除代收手续费设置
     */
    private void Del(){
        try{
            if (par_Main.lTable.getCurrentRowIndex() >= 0){
                //根据beanID【spring】 得到IBS_PoundageSet
                BeanFactory bf = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/poundageset/conf/PoundageSet_Conf.xml");
                IBS_PoundageSet beanPoundageSet = (IBS_PoundageSet)bf.getBean("UnTax.PoundageSet_Service");

                MessageBox msg = new MessageBox("您确定要删除该手续费设置吗？",2,3);
                msg.setVisible(true);
                // Any result other than 1 returns before anything is deleted.
                if (msg.result!=1)return;

                //删除
                beanPoundageSet.Del(par_Main.lTable.getCurrentRow());
                //提示
                new MessageBox("该手续费设置删除成功！",3,1).show();
                //刷新
                par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
            }else{
            	MessageBox msg = new MessageBox("请选择要删除的手续费设置！",2,1);
                msg.show();
            }
        }catch (Exception err){
            System.out.println("手续费设置删除:"+err.toString());
        }
    }
}
