/*
 * Copies attachment settings between a scenario's request and this panel's MTOM checkbox and
 * attachment table. display loads the settings into the panel, and update writes them back to the
 * request.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.AttachmentsComponent;

import java.util.Collection;

public class RequestAttachmentsComponent extends AttachmentsComponent
{
	public RequestAttachmentsComponent()
	{
		setMargin(true,false,false,false);
	}

	@Override
	public void update(SoapScenario scenario)
	{
		if(scenario!=null)
		{
			SoapRequest request=scenario.getRequest();
			if(request!=null)
			{
				AttachmentsInfo attInfo=request.getAttachments();
				// A request without attachment info is given a new AttachmentsInfo, so the panel's
				// state is never dropped on update.
				if(attInfo==null)
				{
					attInfo=new AttachmentsInfo();
					request.setAttachments(attInfo);
				}
				attInfo.setMTOMEnabled((Boolean)cbEnableMtom.getValue());
				Collection<Attachment> attachments=table.getAttachments();
				// Clearing before addAll makes the request's list match the table exactly, which
				// removes attachments deleted in the panel.
				attInfo.getAttachments().clear();
				attInfo.getAttachments().addAll(attachments);
			}
		}
	}

	@Override
	public void display(SoapScenario scenario)
	{
		if(scenario!=null)
		{
			SoapRequest request=scenario.getRequest();
			if(request!=null)
			{
				AttachmentsInfo attInfo=request.getAttachments();
				// With no attachment info, the checkbox and table keep whatever they showed
				// before.
				if(attInfo!=null)
				{
					cbEnableMtom.setValue(attInfo.isMTOMEnabled());
					table.loadAttachments(attInfo.getAttachments());
				}
			}
		}
	}
}
