/*
 * Downloads a channel's RSS over HTTP on its own thread, parses it with a pull parser, adds items
 * whose titles the channel did not already hold, and saves the channel, while a progress form
 * tracks each stage. The constructor indexes existing titles and shows the form with a stop
 * command routed to the owning FeedLoader, whose commandAction calls cancel. cancel sets a flag
 * that run checks at each updateProgress call. Every outcome (done, not modified, error or cancel)
 * ends in showResult, which swaps stop for OK and hands the form's commands to the caller's
 * listener.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Background thread that fetches and parses RSS for a specific feed.
 */
final class FeedLoaderThread extends Thread {
              /**
               * Volatile because cancel sets it on the UI command thread while run reads it on
               * this thread.
               */
              private volatile boolean cancelled = false;
              /**
               * Gauge maximum; run reports stages 1 to 6 and then passes steps itself to fill the
               * bar.
               */
              public int steps = 7;
              private RSSReaderMIDlet midlet;
              private Channel channel;
              /**
               * Titles of the items the channel held before this load, used to skip items already
               * stored.
               */
              private Hashtable existingItems;
              /**
               * Set by run or cancel just before each showResult, which appends it to the form.
               */
              protected String statusText = null;
              /** Progress form */
              protected Form form;
              /** Progress bar */
              protected Gauge progressGauge;
              protected FeedLoader owner;
              protected CommandListener listener;

              public FeedLoaderThread(Channel channel, RSSReaderMIDlet midlet, FeedLoader owner, CommandListener listener) {
                  this.channel = channel;
                  // Must follow the channel assignment, since indexExistingItems reads
                  // this.channel.
                  existingItems = indexExistingItems();
                  this.owner = owner;
                  this.listener = listener;
                  this.midlet = midlet;

                  // Build progress form
                  form = new Form("Загрузка");
                  // Non-interactive gauge running from 0 to steps.
                  progressGauge = new Gauge("Запрос...", false, steps, 0);
                  form.append(progressGauge);
                  form.addCommand(this.midlet.stopCommand);
                  // While loading, the stop command goes to the owner, which forwards it to
                  // cancel.
                  form.setCommandListener(this.owner);

                  this.midlet.show(form);
              }

              /**
               * Each updateProgress call is a cancellation checkpoint. A blocking open or read
               * keeps going until the next one, and returning there skips saving. The finally
               * block closes the stream and the connection on every path.
               */
              public final void run() {
                  HttpConnection connect = null;
                  InputStream is = null;
                  try {
                      // Open connection to URL
                      int newItemCount = 0;
                      int recordCount = 0;
                      String encoding = null;
                      int emptyFieldNumber = 1;
                      if (updateProgress("Установка", 1)) {
                          return;
                      }
                      // The final false asks for no timeout exceptions, so a stalled server blocks
                      // this thread.
                      connect = (HttpConnection) Connector.open(channel.getUrl(), Connector.READ_WRITE, false);
                      // A conditional request is made only when an ETag was stored; both stored
                      // validators are sent together.
                      if (!channel.getEtag().equals("")) {
                          connect.setRequestMethod(HttpConnection.GET);
                          connect.setRequestProperty("If-None-Match", channel.getEtag());
                          connect.setRequestProperty("If-Modified-Since", channel.getLastModifiedHeader());
                      }
                      if (updateProgress("Связь установлена...", 2)) {
                          return;
                      }
                      is = connect.openInputStream();
                      if (updateProgress("Соединение...", 3)) {
                          return;
                      }
                      KXmlParser parser = new KXmlParser();
                      parser.setInput(new InputStreamReader(is));
                      //Checking If-Modified HTTP Header
                      if (connect.getResponseCode() == HttpConnection.HTTP_NOT_MODIFIED) {
                          statusText = channel.getTitle() + " не изменился" + " последнее обновление.\n";
                          statusText += "(Канал не загружен)";
                          showResult();
                          return;
                      }
                      //channel has been downloaded and it was modified
                      channel.setLastModifiedHeader(connect.getHeaderField("Last-Modified"));
                      channel.setEtag(connect.getHeaderField("ETag"));
                      // getLength gives -1 when the server sends no length, which later selects
                      // the "size unknown" status line.
                      channel.setSize(connect.getLength());
                      if (updateProgress("Чтение канала...", 4)) {
                          return;
                      }
                      //parse the feed
                      String tagName = null;

                      // Parse header
                      parser.nextTag();
                      // Every text value below is passed through TextDecoder with this encoding.
                      encoding = parser.getInputEncoding();
                      parser.nextTag();
                      parser.nextTag();
                      // Header scan: runs until the first item start tag or the document end,
                      // taking the build date, the description and, only if the channel has no
                      // title yet, the title.
                      while (!FeedLoader.itemTag.equals(parser.getName())) {
                          if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                              break;
                          }
                          if (parser.getEventType() == XmlPullParser.START_TAG) {
                              if (FeedLoader.lastbuilddateTag.equals(parser.getName()) || FeedLoader.dcdateTag.equals(parser.getName())) 
                              {
                                  channel.setModified(parser.nextText());
                              } 
                              else if (FeedLoader.descriptionTag.equals(parser.getName())) 
                              {
                                  channel.setDescription(TextDecoder.decodeText(parser.nextText(), encoding));
                              } 
                              else if (FeedLoader.titleTag.equals(parser.getName()) && channel.getTitle().equals("")) 
                              {
                                  channel.setTitle(TextDecoder.decodeText(parser.nextText(), encoding));
                              }
                          }
                          // next rather than nextTag, so text and end events between header
                          // elements are stepped over too.
                          parser.next();
                      }

                      // Get load time
                      long loadTime = System.currentTimeMillis();
                      
                      if (updateProgress("Чтение сообщений...", 5)) {
                          return;
                      }

                      // Decode items
                      do {
                          // If the header scan hit the document end with no item, this throws and
                          // the parse-error status is shown.
                          parser.require(XmlPullParser.START_TAG, null, FeedLoader.itemTag);

                          // Create an item
                          FeedItem item = new FeedItem();

                          // Reads each child of the item until its end tag; nextText only accepts
                          // text-only children, so a nested element throws.
                          while (parser.nextTag() != XmlPullParser.END_TAG) {
                              parser.require(XmlPullParser.START_TAG, null, null);
                              // Check for link, description or title tag
                              tagName = parser.getName();
                              String content = TextDecoder.decodeText(parser.nextText(), encoding);

                              // Substitute a numbered placeholder for empty content
                              if (content.length() == 0) {
                                  // The counter is shared by the whole feed, so the first empty
                                  // field becomes "Пустой1", the second "Пустой2", and an item
                                  // with an empty title is still kept.
                                  content = "Пустой" + emptyFieldNumber++;
                              }

                              // pubDate fills link only while link is empty; with pubDate then
                              // link the link wins, with link then pubDate the link is kept.
                              if (FeedLoader.pubDateTag.equals(tagName) && item.getLink().equals("")) {
                                  item.setLink(content);
                              } else if (FeedLoader.titleTag.equals(tagName)) {
                                  item.setTitle(content);
                              } else if (FeedLoader.linkTag.equals(tagName)) {
                                  item.setLink(content);
                              } else if (FeedLoader.descriptionTag.equals(tagName)) {
                                  item.setDescription(content);
                              }

                              parser.require(XmlPullParser.END_TAG, null, tagName);
                          }
                          parser.require(XmlPullParser.END_TAG, null, FeedLoader.itemTag);

                          // Check if item has a title
                          if (!item.getTitle().equals("")) {
                              // Counts every titled item, new or not; recordCount minus
                              // newItemCount is reported as ignored.
                              recordCount++;
                              // Check if the item already exists
                              if (existingItems.get(item.getTitle()) == null) {
                                  newItemCount++;
                                  // With loadTime 1,000,000 the first item gets 999,999 and the
                                  // second 999,998, so earlier feed items get later timestamps.
                                  item.setTimestamp(loadTime - recordCount);  // subtracting recordCount keeps article order
                                  channel.addMessage(item);
                              }
                          }
                      } while (parser.nextTag() != XmlPullParser.END_TAG && FeedLoader.itemTag.equals(parser.getName()));

                      // Saving
                      if (updateProgress("Сохранение...", 6)) {
                          return;
                      }

                      // lastUpdated changes only after a full parse, just before saving.
                      channel.setLastUpdated(loadTime);
                      // The save follows the last cancellation checkpoint, so a cancel arriving
                      // now no longer prevents it.
                      FeedStore.saveChannel(channel);

                      // Build status text
                      statusText = "Загружен канал " + channel.getTitle() + " с " + newItemCount +
                              " новыми сообщениями (" + (recordCount - newItemCount) + " игнорируются)\n";
                      // Zero or -1 from getLength both give the "size unknown" line.
                      if (channel.getSize() > 0) {
                          statusText += "Размер " + channel.getSize() + "b";
                      } else {
                          statusText += "Размер не определён";
                      }

                      // Update owner's new item count
                      this.owner.newItemCount = newItemCount;

                      // Notify completion
                      updateProgress("Выполнено", steps);
                      showResult();

                  } catch (IllegalArgumentException iae) {
                      // Connector.open throws this for a URL it cannot parse.
                      statusText = channel.getUrl() + "\nнеправильный URL";
                      showResult();
                  } catch (org.xmlpull.v1.XmlPullParserException parseException) {
                      statusText = "Ошибка во время парсинга RSS\n" + channel.getUrl();
                      showResult();
                  } catch (Exception e) {
                      // Covers I/O failures from opening or reading the connection as well as any
                      // other runtime failure.
                      statusText = "Ошибка при соединении с\n" + channel.getUrl();
                      showResult();
                  } finally {
                      // Close stream and connection
                      try {
                          // Reached on every early return too, including the 304 case.
                          if (is != null) {
                              is.close();
                          }
                          if (connect != null) {
                              connect.close();
                          }
                      } catch (Exception ioe) {
                      }
                  }
              }

              /**
               * Updates progress dialogue.
               *
               * @param text of text field
               * @param value of progress
               * @return <code>true</code> if sequence has been cancelled
               */
              private boolean updateProgress(String text, int value) {
                  // Once cancelled, the gauge is left untouched so the form keeps cancel's result.
                  if (!cancelled) {
                      progressGauge.setLabel(text);
                      progressGauge.setValue(value);
                  }
                  return cancelled;
              }

              /**
               * Adds status text and result code buttons.
               */
              private void showResult() {
                  // Each call appends another string, so calling it twice leaves two status lines
                  // on the form.
                  form.append(statusText);
                  form.removeCommand(midlet.stopCommand);
                  form.addCommand(midlet.okCommand);
                  // From here the OK command reaches the caller's listener instead of the owner.
                  form.setCommandListener(listener);
                  midlet.show(form);
              }

              /**
               * Returns index on unique strings.
               *
               * @return Hashtable with uniquestrings
               */
              private Hashtable indexExistingItems() {
                  // Without a channel there is nothing to index.
                  if (channel == null) {
                      return null;
                  }

                  int count = channel.getMessageCount();
                  Hashtable result = new Hashtable(count);
                  for (int i = 0; i < count; i++) {
                      FeedItem item = channel.getMessage(i);
                      // Keyed by title; a later item with the same title replaces the earlier one,
                      // which is harmless because only presence is tested.
                      result.put(item.getTitle(), item);
                  }

                  return result;
              }

              /**
               * Cancels a soft sequence.
               */
              protected final void cancel() {
                  // Set first so the next checkpoint in run returns; the thread is not interrupted
                  // and the result shows at once.
                  cancelled = true;
                  statusText = "Прервано";
                  showResult();
              }

          }
