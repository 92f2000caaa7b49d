/*
 * Pages through a server collection: callers set page, size and search fields, asList builds the
 * query URI, GETs it through the client and maps the reply with the stored type reference, and
 * next advances while the last read came back full. Because lastCount is set only by asList, next
 * and hasMore report false until a page has been read.
 */
package garlavio.healthcare.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import garlavio.healthcare.client.search.Field;

public class CollectionResource<T>  {
   
    private int page = 1;
    private Integer pageSize = null;
    private String search = "";
    private int lastCount = 0; // items the last asList read
    
    private final GarlavioClient client;
    private final String root;
    private final TypeReference typeRef;

    public CollectionResource(GarlavioClient client, String root, TypeReference typeRef) {
        this.client = client;
        this.root = root;
        this.typeRef = typeRef;
    }
    
    /**
     * Joins non-null fields with %2B, the percent-encoded plus sign, behind "&search="; fields
     * rendering a:EQ:1 and b:GT:2 give "&search=a:EQ:1%2Bb:GT:2", a null or empty list gives "",
     * and a list holding only nulls gives a bare "&search=".
     */
    private String buildSearchQuery(List<Field> expressions) {

        String query = "";
        
        if (expressions != null && !expressions.isEmpty()) {
            
            int i = 0;
            for (Field expression : expressions) {
                if (expression != null) {
                    if (i == 0) {
                        query = expression.toString();
                    } else {
                        query += "%2B" + expression.toString();
                    }

                    i++;

                }
            }

            query = "&search=" + query;
        }
        
        return query;

    }
    

    /**
     * An IOException from the read is logged and replaced by an empty list, and a null result
     * counts as zero, so hasMore always reflects this read.
     */
    public Collection<T> asList() {

        ReadableConnection connection = client.get(buildURI());
        Collection<T> items;

        try {
            items = connection.read(typeRef);
        } catch (IOException ex) {
            Logger.getLogger(CollectionResource.class.getName()).log(Level.SEVERE, null, ex);
            items = new ArrayList<T>();
        }

        lastCount = (items != null) ? items.size() : 0;
        return items;

    }
    
    protected String buildURI() {

        // Root "/patients", page 2, size 20 and search "&search=a:EQ:1" give
        // "/patients?page=2&size=20&search=a:EQ:1"; with no size the parameter is left out.
        String uri = root + "?page=" + page;

        if (pageSize != null) {
            uri += "&size=" + pageSize;
        }
        
        return (search != null) ? uri + search : uri;

    }
    
    public int getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * True when the page asList read last was full: as many items as the page size, or, with no
     * size set (the service's default), any.
     */
    public boolean hasMore() {
        return (pageSize != null) ? lastCount >= pageSize : lastCount > 0;
    }
    
    /**
     * With size 20, a last read of 20 items moves to the next page, while 7 items returns false
     * and leaves the page as it was.
     */
    public boolean next() {
        if (!hasMore()) {
            return false;
        }
        page++;
        return true;
    }
    
    public void setPage(int page) {
        
        if ( page <= 0 ) {
            throw new IllegalArgumentException("offset must be greater than 0");
        }
        
        this.page = page;
    
    }

    /**
     * Null removes the size parameter from the URI.
     */
    public void setPageSize(Integer pageSize) {

        if (pageSize != null && (pageSize < 1 || pageSize > 100)) {
            throw new IllegalArgumentException("page size must be between 1 and 100");
        }
        
        this.pageSize = pageSize;

    }
    
    /**
     * Replaces any earlier search instead of adding to it.
     */
    public void withSearchExpressions(List<Field> expressions) {
      
        this.search = buildSearchQuery(expressions);
        
    }
    
    public void withSearchExpressions(Field... expressions) {
        
        List<Field> list = new ArrayList<Field>();
    
        for (Field expression : expressions) {
            list.add(expression);
        }
        
        this.search = buildSearchQuery(list);
        
    }
}
