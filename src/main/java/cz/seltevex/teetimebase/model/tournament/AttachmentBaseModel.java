/*
 * Abstract base that gives a tournament model a single attachment slot.
 */
package cz.seltevex.teetimebase.model.tournament;

public abstract class AttachmentBaseModel {

	Attachment attachment;

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
