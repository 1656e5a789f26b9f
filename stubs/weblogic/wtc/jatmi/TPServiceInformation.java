/* Stand-in for WebLogic WTC's jatmi API, which no registry serves: only the members this project calls. */
package weblogic.wtc.jatmi;

/** What WTC hands an exported service: the request buffer; the service sets its reply buffer and returns it. */
public class TPServiceInformation implements Reply
{
    private final TypedBuffer serviceData;
    private TypedBuffer replyBuffer;

    public TPServiceInformation(TypedBuffer serviceData)
    {
        this.serviceData = serviceData;
    }

    public TypedBuffer getServiceData()
    {
        return serviceData;
    }

    public void setReplyBuffer(TypedBuffer replyBuffer)
    {
        this.replyBuffer = replyBuffer;
    }

    public TypedBuffer getReplyBuffer()
    {
        return replyBuffer;
    }
}
