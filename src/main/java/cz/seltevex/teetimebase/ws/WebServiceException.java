package cz.seltevex.teetimebase.ws;

public class WebServiceException extends Exception {
    private boolean blocked;

    public WebServiceException(String message) {
        super(message);
    }

    public boolean isBlocked() {
        return blocked;
    }
}
