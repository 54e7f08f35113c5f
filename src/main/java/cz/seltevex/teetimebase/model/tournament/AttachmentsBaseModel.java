package cz.seltevex.teetimebase.model.tournament;

import java.util.List;

public abstract class AttachmentsBaseModel extends AttachmentBaseModel {

	List<Attachment> attachments;

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * The first of the attachments, so a model carrying attachments is shown as an attachment
	 * list.
	 */
	@Override
	public Attachment getAttachment() {
		if (attachments != null && attachments.size() > 0) return attachments.get(0);
		return super.getAttachment();
	}

	public abstract List<AttachmentBaseModel> getAll();
}
