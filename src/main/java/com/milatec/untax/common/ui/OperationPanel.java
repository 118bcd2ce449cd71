/*
 * Forwards toolbar-style commands to actions registered under string keys. The ue_ methods that
 * have a body each pass one key constant to perform, which looks the key up in actionMap and fires
 * the stored action. The panel can also hold a FramePanel reference for callers.
 */
package com.milatec.untax.common.ui;

import com.milatec.untax.common.action.CommonAction;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OperationPanel extends JPanel
{
    public static final String NEW_ACTION = "NEW_ACTION";
    public static final String DELETE_ACTION = "DELETE_ACTION";
    public static final String MODIFY_ACTION = "MODIFY_ACTION";
    public static final String RETRIEVE_ACTION = "RETRIEVE_ACTION";
    public static final String TONEXT_ACTION = "TONEXT_ACTION";

    private TitledBorder titleBorder = new TitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
    private FramePanel framePanel;
    private Map actionMap = new HashMap();

	public void ue_new()
    {
        perform(NEW_ACTION);
    }

	public void ue_delete()
    {
        perform(DELETE_ACTION);
    }

	public void ue_modify()
    {
        perform(MODIFY_ACTION);
    }

	public void ue_retrieve()
    {
        perform(RETRIEVE_ACTION);
    }

	public void ue_toNext()
    {
        perform(TONEXT_ACTION);
    }

    public void ue_toPrevious()
    {
    }

	public void ue_toRecallNext()
    {
    }

    public void ue_toRecallPrevious()
    {
    }

	public void ue_toHang()
    {
	}

    public void ue_toRecallHang()
    {
    }

	public void ue_toCancel()
    {
    }

	public void ue_getWfLog()
    {
    }

    /**
     * Registers an action under a key; a second registration with the same key replaces the first,
     * as HashMap.put does.
     */
    public void addActionListener(CommonAction a, String type)
    {
        actionMap.put(type, a);
    }

    private void setTitle(String title)
    {
        setBorder(titleBorder);
        titleBorder.setTitle(title);
    }

    private void perform(String type)
    {
        // An unregistered key only prints a message and does nothing else.
        if(!actionMap.containsKey(type))
        {
            System.out.println("Error.");
            return;
        }
        // The stored object is cast to Action and called with a null event, so registered actions
        // must not depend on the event argument.
        Action a = (Action)actionMap.get(type);
        a.actionPerformed(null);
    }

    public OperationPanel()
    {
        init();
    }

    private void init()
    {
    }

    public OperationPanel(FramePanel f)
    {
        setFramePanel(f);
        init();
    }

    public void setFramePanel(FramePanel f)
    {
        framePanel = f;
    }

    public FramePanel getFramePanel()
    {
        return framePanel;
    }

    public  void change()
    {
    }
}
