/*
 * Searches the stored messages of one single chat or one room for a word. Content matches are
 * added first, then file messages whose file name contains the word. Both DAO results are filtered
 * again case-insensitively in Java, so only true substring hits are returned.
 */
package com.galvenia.moduleimui.utils;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageUtils {
    public static List<ChatMessage> getSearchSingleMessages(String loginUserId, String friendId, String searchWord) {
        List<ChatMessage> chatMessages = new ArrayList<>();

        List<ChatMessage> list1 = ChatMessageDao.getInstance().queryAllContentSingleChatMessages(loginUserId, friendId, searchWord);
        if (list1 != null) {
            addContaining(list1, searchWord, chatMessages);
        }

        List<ChatMessage> list2 = ChatMessageDao.getInstance().queryAllFilePathSingleChatMessages(loginUserId, friendId, searchWord);
        if (list2 != null) {
            for (ChatMessage message : list2) {
                String filePath = message.getFilePath();
                // Only the part after the last "/" is compared, so a word found only in a folder
                // of the path is dropped; with no slash, lastIndexOf gives -1 and the whole path
                // is kept.
                int index = filePath.lastIndexOf("/");
                filePath = filePath.substring(index + 1);
                // Both sides are lower-cased with the default locale, so "Report" matches
                // "annual_report.pdf".
                if (filePath.toLowerCase().contains(searchWord.toLowerCase())) {
                    chatMessages.add(message);
                }
            }
        }

        return chatMessages;
    }

    /**
     * Runs the same two-step search as getSearchSingleMessages, with both DAO queries scoped by
     * roomId alone.
     */
    public static List<ChatMessage> getSearchRoomMessages(String roomId, String searchWord) {
        List<ChatMessage> chatMessages = new ArrayList<>();

        List<ChatMessage> list1 = ChatMessageDao.getInstance().queryAllContentMuchChatMessages(roomId, searchWord);
        if (list1 != null) {
            addContaining(list1, searchWord, chatMessages);
        }

        List<ChatMessage> list2 = ChatMessageDao.getInstance().queryAllFilePathMuchChatMessages(roomId, searchWord);
        if (list2 != null) {
            for (ChatMessage message : list2) {
                String filePath = message.getFilePath();
                int index = filePath.lastIndexOf("/");
                filePath = filePath.substring(index + 1);
                if (filePath.toLowerCase().contains(searchWord.toLowerCase())) {
                    chatMessages.add(message);
                }
            }
        }

        return chatMessages;
    }

    /**
     * LIKE reads "%" and "_" in the word as wildcards, so each match is tested for the word itself.
     */
    private static void addContaining(List<ChatMessage> matches, String searchWord, List<ChatMessage> chatMessages) {
        // Matches keep the order the DAO returned them in, and the test is case-insensitive like
        // the file-name check.
        for (ChatMessage message : matches) {
            if (message.getContent().toLowerCase().contains(searchWord.toLowerCase())) {
                chatMessages.add(message);
            }
        }
    }
}
