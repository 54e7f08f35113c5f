/*
 * Start list of one tournament round: the round number, whether it is the current round, and its
 * flights in insertion order. getAll hands the flights to the attachment base as a new list, so
 * adding to that list leaves startListFlights unchanged.
 */
package cz.seltevex.teetimebase.model.tournament;

import java.util.ArrayList;
import java.util.List;

public class StartListData extends AttachmentsBaseModel {
	Integer roundNumber;
	Boolean actualRound;
	List<StartListFlight> startListFlights = new ArrayList<StartListFlight>();
	
	public Integer getRoundNumber() {
		return roundNumber;
	}
	public void setRoundNumber(Integer roundNumber) {
		this.roundNumber = roundNumber;
	}
	public Boolean getActualRound() {
		return actualRound;
	}
	public void setActualRound(Boolean actualRound) {
		this.actualRound = actualRound;
	}
	public List<StartListFlight> getStartListFlights() {
		return startListFlights;
	}
	public void setStartListFlights(List<StartListFlight> startListFlights) {
		this.startListFlights = startListFlights;
	}
	
	public void addStartListFlight(StartListFlight startListFlight) {
		this.startListFlights.add(startListFlight);
	}
	
	@Override
	public String toString() {
		// Round 3 shows as "3. kolo"; a null roundNumber prints as "null. kolo".
		return String.format("%d. kolo", roundNumber);
	}
	
	@Override
	public List<AttachmentBaseModel> getAll() {
		return new ArrayList<AttachmentBaseModel>(startListFlights);
	}
}
